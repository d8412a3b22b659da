/*
 * Drives a Bluetooth identity-card reader through a series of request and reply exchanges, then
 * formats the card fields stored in the file wz.txt as readable text. Each private step builds a
 * command with Command or Common and sends it through cc. It receives the reply into the shared
 * hashData map and copies the bytes out with GetDataFromHash. Init and FindCard refuse to run
 * unless IDRegister.lic exists, and GetIndentiyCardData runs only after Init has set bInit.
 * ReadCardInfo decodes a fixed UTF-16LE layout from the card file, and EndCommunication sends the
 * end command.
 */
package com.dallavex;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class Shell {
    private BluetoothDevice mDevice;
    /**
     * Created in the constructor from mDevice; every send and receive in this class goes through
     * it, and both SendEndSynCmd and Destroy call its Destroy.
     */
    private Communication cc;

    private Context context;  //上下文
    /**
     * Set to true only at the end of a fully successful Init and never cleared afterwards, so
     * FindCard and GetIndentiyCardData stay unlocked even after EndCommunication.
     */
    private boolean bInit = false; //是否已经初始化


    /**
     * Filled by Init with the number from GetPNO; SendA copies all 32 bytes of it into the front
     * of its command buffer.
     */
    private byte[] pNo = new byte[32];
    private byte[] pCmdB = new byte[36];
    /**
     * Receives the first 1280 bytes of the D value, which are then passed to Common.GetData.
     */
    private byte[] pCmdD = new byte[1280];

    /**
     * Shared by every receive step: each one replaces it with the map that ReceiveMessage returns,
     * read through the keys outData and nReadBytes, so its contents hold only until the next
     * receive.
     */
    private HashMap<String, Object> hashData = new HashMap<String, Object>(); //保存接收的数据量、数据

    /**
     * 读卡调用顺序：Register（注册）、Init（初始化并同步）、FindCard（寻卡）、
     * GetIndentiyCardData（读取身份证数据）、ReadCardInfo（解析信息）、EndCommunication（结束通信）
     *
     * @param context
     * @param bt
     * @throws IOException
     */
    //Shell构造函数
    public Shell(Context context, BluetoothDevice bt) throws IOException {
        this.mDevice = bt;
        this.context = context;

        // Common.Init runs before cc is created, with the same context that Files later uses to
        // find the registration and card files.
        Common.Init(context);
        cc = new Communication(mDevice);
    }

    public void Destroy() throws IOException {
        // Releases cc only; bInit and the byte buffers keep their values.
        cc.Destroy();
    }

    /**
     * 从HashMap中取应该传回的数据
     *
     * @param hashData 存储有在方法后传回的值（数组和接受到数据总数量）
     * @return 返回从hashmap中抽取的数据，字节数组
     */
    private byte[] GetDataFromHash(HashMap<String, Object> hashData) {
        // The copy is sized by nReadBytes rather than by the length of outData, so only the bytes
        // actually received come back; each call builds a fresh array.
        byte[] tmpData = new byte[GetBytesFromHash(hashData)];
        Util.memcpy(tmpData, 0, (byte[]) hashData.get("outData"), 0, GetBytesFromHash(hashData));
        return tmpData;
    }

    /**
     * 从Map对象中取得返回的传回的字节数组数量
     *
     * @param hashData 存储有在方法后传回的值（数组和接受到数据总数量）
     * @return 返回数据
     */
    private int GetBytesFromHash(HashMap<String, Object> hashData) {
        // String.valueOf lets nReadBytes be stored as either an Integer or a String; a missing key
        // becomes "null", which makes parseInt throw NumberFormatException.
        return Integer.parseInt(String.valueOf(hashData.get("nReadBytes")));
    }

    /**
     * 本方法用于发送机具编号命令并处理返回的数据
     *
     * @return 返回验证后处理后的机具编号，字节数组
     * @throws IOException
     * @throws InterruptedException
     */
    private byte[] GetPNO() throws IOException, InterruptedException {

        //发送机具编号命令
        cc.SendMessage(Command.GetPNoCommand());

        //接收信息
        hashData.clear();
        //得到42字节的数据
        Log.w("指令信息", "开始接收机具编号--42");
        // 42 is the byte count passed to ReceiveMessage; an empty map is how every step here
        // recognises that nothing arrived.
        hashData = cc.ReceiveMessage(42);
        //判断获得的机具编号
        if (hashData.size() == 0) {
            return new byte[0];
        } else {
            Log.w("返回的机具编号", Util.toHexStringWithSpace(GetDataFromHash(hashData), GetDataFromHash(hashData).length));
            // The reply is rejected unless Command.ReturnPNOValue extracts a non-empty value from
            // it; callers treat a zero-length array as failure.
            if (Command.ReturnPNOValue(GetDataFromHash(hashData)).length > 0) {
                return Command.ReturnPNOValue(GetDataFromHash(hashData));
            } else {
                return new byte[0];
            }
        }
    }

    /**
     * 发送同步命令
     *
     * @return true，发送同步命令成功
     * @throws IOException
     * @throws InterruptedException
     */
    private boolean SendStartSynCmd() throws IOException, InterruptedException {
        //发送命令
        cc.SendMessage(Command.GetStartSynchronizedCommand());

        //接收返回信息
        hashData.clear();
        Log.w("指令信息", "开始接收同步指令结果--10");
        // Success needs both a reply and acceptance by Command.ValidateSendResult; either failure
        // gives false, which Init reports as START_SYN_ERROR.
        hashData = cc.ReceiveMessage(10);
        if (hashData.size() == 0) { //没有接收到数据
            return false;
        } else {
            Log.w("同步指令的响应指令", Util.toHexStringWithSpace(GetDataFromHash(hashData), GetDataFromHash(hashData).length));
            //验证接收的值
            if (!Command.ValidateSendResult(GetDataFromHash(hashData))) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 发送结束命令
     *
     * @return true，命令执行成功
     * @throws IOException
     * @throws InterruptedException
     */
    private boolean SendEndSynCmd() throws IOException, InterruptedException {
        //发送命令
        cc.SendMessage(Command.GetEndSynchronizedCommand());
        //接收结果
        hashData.clear();
        // Same receive-and-validate pattern as SendStartSynCmd, with the same 10-byte count.
        hashData = cc.ReceiveMessage(10);
        if (hashData.size() == 0) {
            return false;
        } else {
            if (!Command.ValidateSendResult(GetDataFromHash(hashData))) {
                return false;
            } else {
                Log.w("Synchronized Result", Util.toHexStringWithSpace(GetDataFromHash(hashData), GetBytesFromHash(hashData)));
                // Only a validated end reply tears cc down; on either failure path cc is left
                // open, so the caller can still call Destroy.
                cc.Destroy();
                return true;
            }
        }
    }

    /**
     * 验证寻卡命令，验证通过时发送确认响应
     *
     * @param cmd 字节数组
     * @return 同上
     * @throws IOException
     */
    private boolean ValidFindCardCmd(byte[] cmd) throws IOException {
        // Also used as a probe in GetIndentiyCardData: any reply that passes this check gets a
        // positive response at once, and the caller restarts its sequence from SendA.
        if (!Command.ValidFindCardCommand(cmd)) {
            return false;
        }
        cc.SendMessage(Command.GetResponseCommand(true));
        return true;
    }

    /**
     * 接收寻卡结果并验证
     *
     * @return 同上
     * @throws IOException
     * @throws InterruptedException
     */
    private boolean FindCardCmd() throws IOException, InterruptedException {
        hashData.clear();
        Log.w("指令信息", "开始接收寻卡结果--11");
        // Requests 11 bytes; when this returns false, FindCard sends the negative response itself.
        hashData = cc.ReceiveMessage(11);
        if (hashData.size() == 0) {
            return false;
        } else {
            Log.w("寻卡指令结果", "结果是" + Util.toHexStringWithSpace(GetDataFromHash(hashData), GetDataFromHash(hashData).length));
            return ValidFindCardCmd(GetDataFromHash(hashData));  //处理验证数组信息
        }
    }

    //========================================================================
    // 发送A指令


    /**
     * 发送A命令并接收返回结果
     *
     * @return 同上
     * @throws Exception
     */
    private byte[] SendA() throws Exception {
        byte[] pCmdA = new byte[36];
        // Zeroing first ensures the bytes after the 32-byte pNo are zero before Common.GetCmdA
        // works on the buffer.
        Util.memset(pCmdA, 0, pCmdA.length); //清空pcmdA将其存满0
        Util.memcpy(pCmdA, 0, pNo, 0, pNo.length); //将机具编号复制到数组pcmdA的开始

        // GetCmdA gets the buffer and the count of number bytes at its front, 32; any result other
        // than GetCmdASuccess stops before a message is sent.
        if (Common.GetCmdA(pCmdA, pNo.length) != globalEnum.GetCmdASuccess) { //得到pcmdA数据后返回枚举值，判断是否为通过验证
            return new byte[0]; //不等于则返回空数组
        }
        cc.SendMessage(Command.GetMCommand(pCmdA)); //向BT对象发送命令（以字节数组方式）

        //接收返回结果
        hashData.clear();
        Log.w("指令信息", "开始接收发送A结果--10");
        // The raw reply is returned unchecked; GetIndentiyCardData validates it.
        hashData = cc.ReceiveMessage(10);

        if (hashData.size() == 0) {
            return new byte[0];
        } else {
            Log.w("A结果", "结果是" + Util.toHexStringWithSpace(GetDataFromHash(hashData), GetDataFromHash(hashData).length));
            return GetDataFromHash(hashData);
        }
    }


    /**
     * 接收I数据
     *
     * @return I值的数据
     * @throws IOException
     * @throws InterruptedException
     */
    private byte[] ReceiveI() throws IOException, InterruptedException {
        hashData.clear();
        Log.w("指令信息", "开始接收I--47");
        // Like SendA and SendC, returns the raw bytes unchecked; an empty array means no reply.
        hashData = cc.ReceiveMessage(47);
        if (hashData.size() == 0) {
            return new byte[0];
        } else {
            Log.w("I结果", "结果是" + Util.toHexStringWithSpace(GetDataFromHash(hashData), GetDataFromHash(hashData).length));
            return GetDataFromHash(hashData);
        }
    }

    /**
     * 发送C命令并接收返回结果
     *
     * @return C值的数据
     * @throws Exception
     */
    private byte[] SendC() throws Exception {
        if (Common.GetCmdC(pCmdB) != globalEnum.GetCmdC_Success) {
            return new byte[0];
        }
        cc.SendMessage(Command.GetHCommand(pCmdB));

        //接收返回的信息
        hashData.clear();
        Log.w("指令信息", "开始接收C结果--10");
        hashData = cc.ReceiveMessage(10);

        if (hashData.size() == 0) {
            return new byte[0];
        } else {
            Log.w("C结果", "结果是" + Util.toHexStringWithSpace(GetDataFromHash(hashData), GetDataFromHash(hashData).length));
            return GetDataFromHash(hashData);
        }
    }

    /**
     * 接收D数据
     *
     * @return 接收到的D数据
     * @throws IOException
     * @throws InterruptedException
     */
    private byte[] ReceiveD() throws IOException, InterruptedException {
        hashData.clear();
        Log.w("指令信息", "开始接收D--1291");
        // 1291 is the largest byte count requested by any receive in this class.
        hashData = cc.ReceiveMessage(1291);

        if (hashData.size() == 0) {
            return new byte[0];
        } else {
            Log.w("D结果", "结果是" + Util.toHexStringWithSpace(GetDataFromHash(hashData), GetDataFromHash(hashData).length));
            return GetDataFromHash(hashData);
        }
    }

//=========================================================================
// 外部使用操作API开始

    /**
     * 获取机具编号并注册设备
     *
     * @return 返回结果
     */
    public boolean Register() throws Exception {

        byte[] tmpNo = GetPNO(); //获得返回的机具编号

        if (tmpNo.length > 0) {
            // Succeeds only when a number was read and Common.RegisterBTDevice returns
            // RegisterSuccess; an empty number never reaches the registration call.
            return Common.RegisterBTDevice(tmpNo) == globalEnum.RegisterSuccess; //注册机具编号，返回是否成功
        } else {
            return false;
        }
    }

    /**
     * 检查注册文件，获取机具编号并发送同步命令
     *
     * @return 返回值是否成功
     * @throws IOException
     * @throws InterruptedException
     */
    public globalEnum Init() throws IOException, InterruptedException {

        Files file = new Files(context);
        Log.w("判断是否有文件","结果是＝"+file.IsExist("IDRegister.lic"));
        // The file check comes before any Bluetooth traffic, so a missing IDRegister.lic returns
        // NOREGIST without sending anything.
        if (!file.IsExist("IDRegister.lic")) {
            return globalEnum.NOREGIST;
        }
        byte[] tmpNo = GetPNO(); //获取机具编号
        if (tmpNo.length > 0) {
            // Copies tmpNo.length bytes into pNo; SendA later sends all 32 bytes of pNo regardless
            // of that length.
            Util.memcpy(pNo, 0, tmpNo, 0, tmpNo.length); //机具编号复制到pNo当中去
            if (!SendStartSynCmd()) {
                return globalEnum.START_SYN_ERROR; //同步命令失败
            }
        } else {
            return globalEnum.GET_PNO_ERROR;
        }
        // Reached only after both the number read and the start sync have succeeded.
        bInit = true; //初始化完成
        return globalEnum.INITIAL_SUCCESS;
    }

    /**
     * 本方法具体实现了断开连接过程
     *
     * @return true连接断开成功
     * @throws IOException
     * @throws InterruptedException
     */
    public boolean EndCommunication() throws IOException, InterruptedException {
        // Returns false when no reply arrives or the reply is rejected; bInit keeps its value
        // either way.
        return SendEndSynCmd();
    }

    /**
     * 寻卡
     *
     * @return 未注册、初始化错误、寻卡失败或寻卡成功
     * @throws IOException
     * @throws InterruptedException
     */
    public globalEnum FindCard() throws IOException, InterruptedException {
        // The checks run cheapest first: the file, then bInit, then the Bluetooth exchange.
        Files file = new Files(context);
        if (!file.IsExist("IDRegister.lic")) {
            return globalEnum.NOREGIST;
        }
        if (!bInit) {
            return globalEnum.INITIAL_ERROR;
        }
        // On success, FindCardCmd has already sent the positive response through ValidFindCardCmd,
        // so every outcome past the bInit check sends exactly one response.
        if (!FindCardCmd()) {
            cc.SendMessage(Command.GetResponseCommand(false));
            return globalEnum.FINDCARD_ERROR;
        }
        return globalEnum.FINDCARD_SUCCESS;
    }

    /**
     * 获取身份证信息
     *
     * @return 返回获得情况的枚举
     * @throws InterruptedException
     */
    public globalEnum GetIndentiyCardData() throws Exception {

        // Unlike FindCard, this method does not check the registration file; only bInit guards it.
        if (!bInit) {
            return globalEnum.INITIAL_ERROR;
        }

        byte[] tmpRA, tmpRI, tmpRC, tmpRD;
        int nReadCount = 0;

        // nReadCount grows only when a reply passes ValidFindCardCmd, and that restarts the pass
        // from SendA; three such replies end the loop, while every other failure returns its own
        // code at once.
        while (nReadCount < 3) { //最多重试三次
            tmpRA = SendA();
            if (tmpRA.length == 0) {
                return globalEnum.M_ERROR;
            }
            // A reply that looks like a find-card result has already been acknowledged inside
            // ValidFindCardCmd, so the whole exchange restarts.
            if (ValidFindCardCmd(tmpRA)) {
                nReadCount += 1;
                continue;
            }
            if (!Command.ValidateSendResult(tmpRA)) {
                return globalEnum.M_VALIDATE_ERROR;
            }

            tmpRI = ReceiveI();
            if (tmpRI.length == 0) {
                return globalEnum.I_ERROR;
            }
            if (ValidFindCardCmd(tmpRI)) {
                nReadCount += 1;
                continue;
            }
            if (Command.GetIValue(tmpRI).length == 0) {
                cc.SendMessage(Command.GetResponseCommand(false));
                return globalEnum.I_VALIDATE_ERROR;
            }

            Util.memcpy(pCmdB, 0, Command.GetIValue(tmpRI), 0, pCmdB.length);
            cc.SendMessage(Command.GetResponseCommand(true)); //向BT设备发送确认响应

            //发送C命令
            tmpRC = SendC();
            if (tmpRC.length == 0) {
                return globalEnum.C_ERROR;
            }
            if (ValidFindCardCmd(tmpRC)) {
                nReadCount += 1;
                continue;
            }
            if (!Command.ValidateSendResult(tmpRC)) {
                return globalEnum.C_VALIDATE_ERROR;
            }

            //等待后接收D数据
            Thread.sleep(500);
            // The D receive is the only step preceded by a fixed 500 ms pause.
            tmpRD = ReceiveD();
            if (tmpRD.length == 0) {
                return globalEnum.D_ERROR;
            }
            if (ValidFindCardCmd(tmpRD)) {
                nReadCount += 1;
                continue;
            } else {
                // An empty D value is refused with a negative response before anything is copied.
                if (Command.GetDValue(tmpRD).length == 0) { //取出数据Data
                    cc.SendMessage(Command.GetResponseCommand(false));
                    return globalEnum.D_VALIDATE_ERROR;
                }

                cc.SendMessage(Command.GetResponseCommand(true));//告诉COMM对象返回成功信息
                // The positive response goes out before processing, so a later Common.GetData
                // failure is not reported to the device; exactly 1280 bytes are copied.
                Util.memcpy(pCmdD, 0, Command.GetDValue(tmpRD), 0, pCmdD.length);//拷贝数据到pCmdD
                globalEnum ge = Common.GetData(pCmdD); //对数据进一步处理
                // Only GetDataSuccess is translated to GetIndentiyCardDataSuccess; any other code
                // from Common.GetData passes straight to the caller.
                if (ge == globalEnum.GetDataSuccess) { //处理是否成功
                    return globalEnum.GetIndentiyCardDataSuccess; //返回成功
                } else {
                    return ge; //返回处理失败的结果
                }
            }
        }
        // Reached only after three restarts triggered by replies that passed ValidFindCardCmd.
        return globalEnum.GetIndentiyCardData_GetData_Failed;
    }

    /**
     * 读取身份证信息文件并格式化
     *
     * @return 数据
     * @throws IOException
     */
    public String ReadCardInfo() throws IOException {
        Files ioFile = new Files(context);
        // 256 bytes covers all fields decoded below, the last of which ends at offset 220.
        byte[] cardInfo = new byte[256];
        int nlen = ioFile.ReadByteToBuf("wz.txt", cardInfo);
        if (nlen > 0) {
            // The file is deleted as soon as a read returns bytes, before the fields are decoded,
            // so each successful read consumes it.
            ioFile.DeleteFile("wz.txt");
            // All decoders read the same buffer; a non-numeric gender or nation field makes
            // Integer.valueOf throw NumberFormatException instead of returning text.
            return String.format("姓名：%s 性别：%s 民族：%s 出生日期：%s 住址：%s 身份证号：%s 签发机关：%s 有效期：%s-%s",
                    GetName(cardInfo), GetGender(cardInfo), GetNational(cardInfo), GetBirthday(cardInfo), GetAddress(cardInfo),
                    GetIndentityCard(cardInfo), GetIssued(cardInfo), GetStartDate(cardInfo), GetEndDate(cardInfo));
        } else {
            return "读取身份证信息文件失败！";
        }
    }

    // 解析身份证信息各字段（UTF-16LE编码）

    public String GetName(byte[] data) throws UnsupportedEncodingException {
        byte[] name = new byte[30];
        // Bytes 0 to 29 decode as UTF-16LE to 15 characters; nothing is trimmed.
        Util.memcpy(name, 0, data, 0, 30);
        return new String(name, "UTF-16LE");
    }

    public String GetGender(byte[] data) throws UnsupportedEncodingException {
        byte[] gender = new byte[2];
        // Bytes 30 and 31 form one character: a value of 1 gives 男, and any other number gives 女.
        Util.memcpy(gender, 0, data, 30, 2);
        return (Integer.valueOf(new String(gender, "UTF-16LE")) == 1) ? "男" : "女";
    }

    public String GetNational(byte[] data) throws UnsupportedEncodingException {
        byte[] national = new byte[4];
        // Bytes 32 to 35 give two characters, for example "01", which GetNationalFromCode turns
        // into 汉族.
        Util.memcpy(national, 0, data, 32, 4);
        return GetNationalFromCode(new String(national, "UTF-16LE"));
    }

    public String GetBirthday(byte[] data) throws UnsupportedEncodingException {
        byte[] birthday = new byte[16];
        String sBirthday;
        // Bytes 36 to 51 decode to eight characters, split 4-2-2 by substring into the year, month
        // and day parts.
        Util.memcpy(birthday, 0, data, 36, 16);
        sBirthday = new String(birthday, "UTF-16LE");
        return String.format("%s年%s月%s日", sBirthday.substring(0, 4), sBirthday.substring(4, 6), sBirthday.substring(6, 8));
    }

    public String GetAddress(byte[] data) throws UnsupportedEncodingException {
        byte[] address = new byte[70];
        // Bytes 52 to 121 give 35 characters, returned without trimming.
        Util.memcpy(address, 0, data, 52, 70);
        return new String(address, "UTF-16LE");
    }

    public String GetIndentityCard(byte[] data) throws UnsupportedEncodingException {
        byte[] identity = new byte[36];
        // Bytes 122 to 157 give 18 characters.
        Util.memcpy(identity, 0, data, 122, 36);
        return new String(identity, "UTF-16LE");
    }

    public String GetIssued(byte[] data) throws UnsupportedEncodingException {
        byte[] issued = new byte[30];
        // Bytes 158 to 187 give 15 characters.
        Util.memcpy(issued, 0, data, 158, 30);
        return new String(issued, "UTF-16LE");
    }

    public String GetStartDate(byte[] data) throws UnsupportedEncodingException {
        byte[] start = new byte[16];
        String sStart;
        // Bytes 188 to 203, split the same way as the birthday.
        Util.memcpy(start, 0, data, 188, 16);
        sStart = new String(start, "UTF-16LE");
        return String.format("%s年%s月%s日", sStart.substring(0, 4), sStart.substring(4, 6), sStart.substring(6, 8));
    }

    public String GetEndDate(byte[] data) throws UnsupportedEncodingException {
        byte[] end = new byte[16];
        String sEnd;
        // Bytes 204 to 219, the last field; ReadCardInfo joins it to the start date with a hyphen.
        Util.memcpy(end, 0, data, 204, 16);
        sEnd = new String(end, "UTF-16LE");
        return String.format("%s年%s月%s日", sEnd.substring(0, 4), sEnd.substring(4, 6), sEnd.substring(6, 8));
    }

    /**
     * 将民族代码转化为民族名称
     *
     * @param nationalCode 民族代码
     * @return 民族名称
     */
    private String GetNationalFromCode(String nationalCode) {
        String strNationalName = "";  //民族名
        // Integer.valueOf drops a leading zero, so "05" matches case 5 and gives 维吾尔族; a
        // non-numeric code throws NumberFormatException.
        int n = Integer.valueOf(nationalCode);
        switch (n) {
            case 1:
                strNationalName = "汉族";
                break;
            case 2:
                strNationalName = "蒙古族";
                break;
            case 3:
                strNationalName = "回族";
                break;
            case 4:
                strNationalName = "藏族";
                break;
            case 5:
                strNationalName = "维吾尔族";
                break;
            case 6:
                strNationalName = "苗族";
                break;
            case 7:
                strNationalName = "彝族";
                break;
            case 8:
                strNationalName = "壮族";
                break;
            case 9:
                strNationalName = "布依族";
                break;
            case 10:
                strNationalName = "朝鲜族";
                break;
            case 11:
                strNationalName = "满族";
                break;
            case 12:
                strNationalName = "侗族";
                break;
            case 13:
                strNationalName = "瑶族";
                break;
            case 14:
                strNationalName = "白族";
                break;
            case 15:
                strNationalName = "土家族";
                break;
            case 16:
                strNationalName = "哈尼族";
                break;
            case 17:
                strNationalName = "哈萨克族";
                break;
            case 18:
                strNationalName = "傣族";
                break;
            case 19:
                strNationalName = "黎族";
                break;
            case 20:
                strNationalName = "傈僳族";
                break;
            case 21:
                strNationalName = "佤族";
                break;
            case 22:
                strNationalName = "畲族";
                break;
            case 23:
                strNationalName = "高山族";
                break;
            case 24:
                strNationalName = "拉祜族";
                break;
            case 25:
                strNationalName = "水族";
                break;
            case 26:
                strNationalName = "东乡族";
                break;
            case 27:
                strNationalName = "纳西族";
                break;
            case 28:
                strNationalName = "景颇族";
                break;
            case 29:
                strNationalName = "柯尔克孜族";
                break;
            case 30:
                strNationalName = "土族";
                break;
            case 31:
                strNationalName = "达斡尔族";
                break;
            case 32:
                strNationalName = "仫佬族";
                break;
            case 33:
                strNationalName = "羌族";
                break;
            case 34:
                strNationalName = "布朗族";
                break;
            case 35:
                strNationalName = "撒拉族";
                break;
            case 36:
                strNationalName = "毛难族";
                break;
            case 37:
                strNationalName = "仡佬族";
                break;
            case 38:
                strNationalName = "锡伯族";
                break;
            case 39:
                strNationalName = "阿昌族";
                break;
            case 40:
                strNationalName = "普米族";
                break;
            case 41:
                strNationalName = "塔吉克族";
                break;
            case 42:
                strNationalName = "怒族";
                break;
            case 43:
                strNationalName = "乌孜别克族";
                break;
            case 44:
                strNationalName = "俄罗斯族";
                break;
            case 45:
                strNationalName = "鄂温克族";
                break;
            case 46:
                strNationalName = "崩龙族";
                break;
            case 47:
                strNationalName = "保安族";
                break;
            case 48:
                strNationalName = "裕固族";
                break;
            case 49:
                strNationalName = "京族";
                break;
            case 50:
                strNationalName = "塔塔尔族";
                break;
            case 51:
                strNationalName = "独龙族";
                break;
            case 52:
                strNationalName = "鄂伦春族";
                break;
            case 53:
                strNationalName = "赫哲族";
                break;
            case 54:
                strNationalName = "门巴族";
                break;
            case 55:
                strNationalName = "珞巴族";
                break;
            case 56:
                strNationalName = "基诺族";
                break;
            // Any number outside 1 to 56, including 0 or a negative value, maps to 其他.
            default:
                strNationalName = "其他";
                break;
        }
        return strNationalName;
    }

}
