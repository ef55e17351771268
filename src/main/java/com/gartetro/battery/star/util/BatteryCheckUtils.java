/*
 * Converts command text written as hexadecimal pairs into raw bytes and sends them over a
 * Bluetooth socket or through a Physicaloid device, converts hex text back into a string, and
 * renders received bytes as hex text. Both send methods call getHexBytes first, so input it
 * rejects means nothing is sent, and both report failures only by printing the stack trace. The
 * rest of the class is fixed integer tables, each appending 101 values to a list the caller
 * supplies. The caller owns that list and chooses which table to load. All methods are static and
 * share only the read-only digit string.
 */
package com.gartetro.battery.star.util;

import android.bluetooth.BluetoothSocket;

import com.physicaloid.lib.Physicaloid;

import java.io.OutputStream;
import java.util.LinkedList;
import java.util.Locale;

public class BatteryCheckUtils {

    /**
     * Each digit sits at the position equal to its value, so indexOf turns a hex character into
     * its nibble. Only upper-case digits are present, which is why hexStr2Str upper-cases its
     * input before looking characters up.
     */
    private static final String mHexStr = "0123456789ABCDEF";
    /**
     * Nine space-separated hex pairs in the form getHexBytes accepts; passed to it, the spaces are
     * removed and nine bytes result. It is a private instance field, so the static methods here
     * cannot read it without an instance.
     */
    private  String queryBatteryId =  "3A 01 31 01 0B 3E 00 0D 0A";

    /**
     * Sends one command over a Bluetooth socket the caller has already connected. Any exception,
     * such as from a null socket or a failed write, is caught below, so the method returns
     * normally whether or not anything was sent.
     */
    public static void writeBuffer(String code, BluetoothSocket uSocket) {

        try {

            // The hex command text is turned directly into raw bytes before it is sent on the
            // socket's output stream.
            byte bytes[] = BatteryCheckUtils.getHexBytes(code);
            // getHexBytes runs before the stream is fetched, so malformed hex such as "3G" throws
            // NumberFormatException and no byte reaches the socket.
            OutputStream outputStream = uSocket.getOutputStream();
            // Writes the whole array from offset 0; an IOException from the stream is caught by
            // the handler below.
            outputStream.write(bytes, 0, bytes.length);
        } catch (Exception e) {
            // Errors are only printed; callers get no return value or exception telling them the
            // command was not sent.
            e.printStackTrace();
        }
    }


    /**
     * Same flow as writeBuffer, but the bytes go to a Physicaloid instance whose connection is
     * owned by the caller. Failures are caught and printed, so nothing is reported back.
     */
    public static void writePhysicaloid(String code, Physicaloid mPhysicaloid)
    {
        try {
            // The hex command text is turned directly into raw bytes, as in writeBuffer.
            byte[] buf = BatteryCheckUtils.getHexBytes(code);
            // The length passed is the full array length, so the whole converted command is handed
            // to the library in one call.
            mPhysicaloid.write(buf, buf.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* 以下2个方法都是把结果的ASCII码转成对应的字符*/
    public static byte[] getHexBytes(String message)
    {
        //String中的空格去掉
        message=message.toString().trim().replace(" ","").toUpperCase(Locale.US);
        // Only whole pairs are converted: a cleaned length of 7 gives len 3, so a trailing odd
        // digit is silently dropped. Example: "3A 01 31" becomes "3A0131", len 3, bytes 0x3A,
        // 0x01, 0x31. A null message throws NullPointerException in the cleanup call before this
        // point.
        int len=message.length()/2;
        char[] chars=message.toCharArray();
        String[] hexStr=new String[len];
        byte[] bytes=new byte[len];
        int j=0;
        for(int i=0;i<bytes.length;i++)
        {
            // j walks the character array two at a time while i walks the output, so output byte i
            // comes from characters 2i and 2i+1.
            hexStr[i]=""+chars[j]+chars[j+1];
            // Parsing in base 16 gives 0 to 255, and the cast keeps the low eight bits, so "FF"
            // becomes 255 and then the byte -1. A character outside 0-9 and A-F makes parseInt
            // throw NumberFormatException, which both send methods catch.
            bytes[i]=(byte)Integer.parseInt(hexStr[i],16);
            j+=2;
        }
        // An empty or single-character input yields an empty array, which the send methods still
        // write with length zero.
        return bytes;
    }

    /**
     * Turns hex pairs into bytes and builds a String from them, so "41 42" gives "AB". Unlike
     * getHexBytes it looks digits up in mHexStr instead of calling parseInt, and it applies the
     * same space removal and upper-casing first.
     */
    public static String hexStr2Str(String hexStr)
    {
        //String中的空格去掉
        hexStr=hexStr.toString().trim().replace(" ","").toUpperCase(Locale.US);
        char[] hexs=hexStr.toCharArray();
        // Sized by halving the cleaned length, so "414" gives a one-byte array and the final 4 is
        // ignored.
        byte[] bytes=new byte[hexStr.length()/2];
        int n;
        for(int i=0;i<bytes.length;i++)
        {
            // The first digit of pair i is the high nibble and the second is the low one. For
            // "4A", indexOf gives 4 and 10, and (4<<4)|10 = 74. A character not in mHexStr gives
            // indexOf -1, so no exception is raised and the byte comes from whatever bits the mask
            // keeps.
            n=(mHexStr.indexOf(hexs[2*i])<<4)|mHexStr.indexOf(hexs[2*i+1]);
            // The mask keeps the low eight bits before the narrowing cast; for values 0 to 255 the
            // cast alone would give the same byte.
            bytes[i]=(byte)(n&0xff);
        }

        // The String constructor without a charset decodes with the platform default charset, so
        // bytes above 0x7F may not map one-to-one to characters.
        return new String( bytes);
    }


    /**
     * Renders the first length bytes of b as hex text. length must not exceed b.length, or the
     * loop throws ArrayIndexOutOfBoundsException; a length of 0 or less returns the empty string.
     */
    public static String toHexStr(byte[] b, int length) {

        String ret = "";

        for (int i = 0; i < length; ++i) {

            // For a byte argument the %x conversion adds 256 to negative values, so (byte)0xFF
            // prints as "ff" without a sign. Each byte takes exactly two lower-case digits plus
            // one space, so {0x3A, (byte)0xFF} gives "3a ff ".
            ret += String.format("%02x ", b[i]);

        }

        // The result keeps a trailing space. getHexBytes strips spaces and upper-cases its input,
        // so this text can be fed back to it and yields the same bytes.
        return ret;

    }

    /**
     * Appends 101 fixed integers, from 2300 at position 0 to 4200 at position 100, to the end of
     * the given list. Nothing is cleared first, so positions 0 to 100 line up with these values
     * only when the list starts empty; a second call on the same list leaves 202 entries. A null
     * list throws NullPointerException at the first add.
     */
    public static void initialValues(LinkedList<Integer> mInitialMap)
    {
        mInitialMap.add(2300);
        mInitialMap.add(3027);
        mInitialMap.add(3223);
        mInitialMap.add(3331);
        mInitialMap.add(3408);
        mInitialMap.add(3467);
        mInitialMap.add(3516);
        mInitialMap.add(3556);
        mInitialMap.add(3586);
        mInitialMap.add(3608);
        mInitialMap.add(3625);
        mInitialMap.add(3637);
        mInitialMap.add(3646);
        mInitialMap.add(3654);
        mInitialMap.add(3662);
        mInitialMap.add(3671);
        mInitialMap.add(3681);
        mInitialMap.add(3691);
        mInitialMap.add(3702);
        mInitialMap.add(3713);
        mInitialMap.add(3726);
        mInitialMap.add(3737);
        mInitialMap.add(3749);
        mInitialMap.add(3760);
        mInitialMap.add(3771);
        mInitialMap.add(3781);
        mInitialMap.add(3792);
        mInitialMap.add(3801);
        mInitialMap.add(3808);
        mInitialMap.add(3815);
        mInitialMap.add(3822);
        mInitialMap.add(3828);
        mInitialMap.add(3835);
        mInitialMap.add(3840);
        mInitialMap.add(3846);
        mInitialMap.add(3852);
        mInitialMap.add(3857);
        mInitialMap.add(3863);
        mInitialMap.add(3868);
        mInitialMap.add(3873);
        mInitialMap.add(3878);
        mInitialMap.add(3882);
        mInitialMap.add(3887);
        mInitialMap.add(3891);
        mInitialMap.add(3896);
        mInitialMap.add(3900);
        mInitialMap.add(3904);
        mInitialMap.add(3908);
        mInitialMap.add(3912);
        mInitialMap.add(3916);
        // Position 50 when the list starts empty: get(50) returns 3920.
        mInitialMap.add(3920);
        mInitialMap.add(3925);
        mInitialMap.add(3929);
        mInitialMap.add(3933);
        mInitialMap.add(3938);
        mInitialMap.add(3942);
        mInitialMap.add(3947);
        mInitialMap.add(3951);
        mInitialMap.add(3956);
        mInitialMap.add(3960);
        mInitialMap.add(3965);
        mInitialMap.add(3970);
        mInitialMap.add(3975);
        mInitialMap.add(3979);
        mInitialMap.add(3985);
        mInitialMap.add(3990);
        mInitialMap.add(3996);
        mInitialMap.add(4000);
        mInitialMap.add(4005);
        mInitialMap.add(4009);
        mInitialMap.add(4013);
        mInitialMap.add(4017);
        mInitialMap.add(4020);
        mInitialMap.add(4023);
        mInitialMap.add(4026);
        mInitialMap.add(4029);
        mInitialMap.add(4032);
        mInitialMap.add(4035);
        mInitialMap.add(4039);
        mInitialMap.add(4044);
        mInitialMap.add(4047);
        mInitialMap.add(4051);
        mInitialMap.add(4054);
        mInitialMap.add(4057);
        mInitialMap.add(4060);
        mInitialMap.add(4063);
        mInitialMap.add(4067);
        mInitialMap.add(4070);
        mInitialMap.add(4073);
        mInitialMap.add(4078);
        mInitialMap.add(4082);
        mInitialMap.add(4087);
        mInitialMap.add(4092);
        mInitialMap.add(4097);
        mInitialMap.add(4103);
        mInitialMap.add(4111);
        mInitialMap.add(4120);
        mInitialMap.add(4129);
        mInitialMap.add(4141);
        mInitialMap.add(4156);
        // Position 100, the final entry; with an empty starting list, size() is 101 after this
        // line.
        mInitialMap.add(4200);
    }

    /**
     * Appends a 101-entry table running from 2300 to 4200, with the same ownership rule as
     * initialValues: the caller supplies the list, and nothing is removed before the values are
     * added.
     */
    public static void initialValues2(LinkedList<Integer> mInitialMap)
    {
        mInitialMap.add(2300);
        mInitialMap.add(3027);
        mInitialMap.add(3223);
        mInitialMap.add(3331);
        mInitialMap.add(3408);
        mInitialMap.add(3467);
        mInitialMap.add(3516);
        mInitialMap.add(3556);
        mInitialMap.add(3586);
        mInitialMap.add(3608);
        mInitialMap.add(3625);
        mInitialMap.add(3637);
        mInitialMap.add(3646);
        mInitialMap.add(3654);
        mInitialMap.add(3662);
        mInitialMap.add(3671);
        mInitialMap.add(3681);
        mInitialMap.add(3691);
        mInitialMap.add(3702);
        mInitialMap.add(3713);
        mInitialMap.add(3726);
        mInitialMap.add(3737);
        mInitialMap.add(3749);
        mInitialMap.add(3760);
        mInitialMap.add(3771);
        mInitialMap.add(3781);
        mInitialMap.add(3792);
        mInitialMap.add(3801);
        mInitialMap.add(3808);
        mInitialMap.add(3815);
        mInitialMap.add(3822);
        mInitialMap.add(3828);
        mInitialMap.add(3835);
        mInitialMap.add(3840);
        mInitialMap.add(3846);
        mInitialMap.add(3852);
        mInitialMap.add(3857);
        mInitialMap.add(3863);
        mInitialMap.add(3868);
        mInitialMap.add(3873);
        mInitialMap.add(3878);
        mInitialMap.add(3882);
        mInitialMap.add(3887);
        mInitialMap.add(3891);
        mInitialMap.add(3896);
        mInitialMap.add(3900);
        mInitialMap.add(3904);
        mInitialMap.add(3908);
        mInitialMap.add(3912);
        mInitialMap.add(3916);
        // With an empty starting list, get(50) returns 3920 here too.
        mInitialMap.add(3920);
        mInitialMap.add(3925);
        mInitialMap.add(3929);
        mInitialMap.add(3933);
        mInitialMap.add(3938);
        mInitialMap.add(3942);
        mInitialMap.add(3947);
        mInitialMap.add(3951);
        mInitialMap.add(3956);
        mInitialMap.add(3960);
        mInitialMap.add(3965);
        mInitialMap.add(3970);
        mInitialMap.add(3975);
        mInitialMap.add(3979);
        mInitialMap.add(3985);
        mInitialMap.add(3990);
        mInitialMap.add(3996);
        mInitialMap.add(4000);
        mInitialMap.add(4005);
        mInitialMap.add(4009);
        mInitialMap.add(4013);
        mInitialMap.add(4017);
        mInitialMap.add(4020);
        mInitialMap.add(4023);
        mInitialMap.add(4026);
        mInitialMap.add(4029);
        mInitialMap.add(4032);
        mInitialMap.add(4035);
        mInitialMap.add(4039);
        mInitialMap.add(4044);
        mInitialMap.add(4047);
        mInitialMap.add(4051);
        mInitialMap.add(4054);
        mInitialMap.add(4057);
        mInitialMap.add(4060);
        mInitialMap.add(4063);
        mInitialMap.add(4067);
        mInitialMap.add(4070);
        mInitialMap.add(4073);
        mInitialMap.add(4078);
        mInitialMap.add(4082);
        mInitialMap.add(4087);
        mInitialMap.add(4092);
        mInitialMap.add(4097);
        mInitialMap.add(4103);
        mInitialMap.add(4111);
        mInitialMap.add(4120);
        mInitialMap.add(4129);
        mInitialMap.add(4141);
        mInitialMap.add(4156);
        mInitialMap.add(4200);
    }

    /**
     * Appends 101 values from 2792 to 4182. This table and initialValues15Full differ at both
     * ends: position 0 holds 2792 here against 2969 there, and position 100 holds 4182 against
     * 4189. A caller that picks between them and reads by index must start from an empty list.
     */
    public static void initialValues15Empty(LinkedList<Integer> mInitialMap)
    {

        mInitialMap.add(2792);
        mInitialMap.add(3057);
        mInitialMap.add(3161);
        mInitialMap.add(3235);
        mInitialMap.add(3293);
        mInitialMap.add(3340);
        mInitialMap.add(3380);
        mInitialMap.add(3412);
        mInitialMap.add(3430);
        mInitialMap.add(3440);
        mInitialMap.add(3448);
        mInitialMap.add(3455);
        mInitialMap.add(3461);
        mInitialMap.add(3468);
        mInitialMap.add(3475);
        mInitialMap.add(3484);
        mInitialMap.add(3493);
        mInitialMap.add(3501);
        mInitialMap.add(3508);
        mInitialMap.add(3516);
        mInitialMap.add(3523);
        mInitialMap.add(3530);
        mInitialMap.add(3536);
        mInitialMap.add(3548);
        mInitialMap.add(3553);
        mInitialMap.add(3559);
        mInitialMap.add(3564);
        mInitialMap.add(3570);
        mInitialMap.add(3576);
        mInitialMap.add(3582);
        mInitialMap.add(3588);
        mInitialMap.add(3594);
        mInitialMap.add(3601);
        mInitialMap.add(3607);
        mInitialMap.add(3612);
        mInitialMap.add(3616);
        mInitialMap.add(3620);
        mInitialMap.add(3623);
        mInitialMap.add(3627);
        mInitialMap.add(3630);
        mInitialMap.add(3633);
        mInitialMap.add(3636);
        mInitialMap.add(3639);
        mInitialMap.add(3643);
        mInitialMap.add(3646);
        mInitialMap.add(3650);
        mInitialMap.add(3653);
        mInitialMap.add(3656);
        mInitialMap.add(3659);
        mInitialMap.add(3663);
        // Position 50: 3667 with an empty starting list.
        mInitialMap.add(3667);
        mInitialMap.add(3672);
        mInitialMap.add(3677);
        mInitialMap.add(3682);
        mInitialMap.add(3687);
        mInitialMap.add(3693);
        mInitialMap.add(3699);
        mInitialMap.add(3706);
        mInitialMap.add(3713);
        mInitialMap.add(3721);
        mInitialMap.add(3729);
        mInitialMap.add(3740);
        mInitialMap.add(3748);
        mInitialMap.add(3757);
        mInitialMap.add(3780);
        mInitialMap.add(3792);
        mInitialMap.add(3803);
        mInitialMap.add(3814);
        mInitialMap.add(3824);
        mInitialMap.add(3834);
        mInitialMap.add(3844);
        mInitialMap.add(3854);
        mInitialMap.add(3863);
        mInitialMap.add(3873);
        mInitialMap.add(3883);
        mInitialMap.add(3892);
        mInitialMap.add(3902);
        mInitialMap.add(3912);
        mInitialMap.add(3921);
        mInitialMap.add(3931);
        mInitialMap.add(3942);
        mInitialMap.add(3952);
        mInitialMap.add(3962);
        mInitialMap.add(3973);
        mInitialMap.add(3983);
        mInitialMap.add(3994);
        mInitialMap.add(4004);
        mInitialMap.add(4015);
        mInitialMap.add(4026);
        mInitialMap.add(4037);
        mInitialMap.add(4048);
        mInitialMap.add(4060);
        mInitialMap.add(4072);
        mInitialMap.add(4084);
        mInitialMap.add(4097);
        mInitialMap.add(4110);
        mInitialMap.add(4122);
        mInitialMap.add(4136);
        mInitialMap.add(4150);
        mInitialMap.add(4165);
        mInitialMap.add(4182);
    }

    /**
     * Appends 101 values from 2969 to 4189 after anything already in the caller's list. Near the
     * end the steps widen: position 99 is 4111 and position 100 is 4189, a gap of 78, where the
     * four steps before it are 13 to 17.
     */
    public static void initialValues15Full(LinkedList<Integer> mInitialMap)
    {

        mInitialMap.add(2969);
        mInitialMap.add(3087);
        mInitialMap.add(3170);
        mInitialMap.add(3237);
        mInitialMap.add(3283);
        mInitialMap.add(3316);
        mInitialMap.add(3342);
        mInitialMap.add(3361);
        mInitialMap.add(3376);
        mInitialMap.add(3387);
        mInitialMap.add(3397);
        mInitialMap.add(3405);
        mInitialMap.add(3413);
        mInitialMap.add(3421);
        mInitialMap.add(3428);
        mInitialMap.add(3435);
        mInitialMap.add(3442);
        mInitialMap.add(3449);
        mInitialMap.add(3455);
        mInitialMap.add(3462);
        mInitialMap.add(3468);
        mInitialMap.add(3473);
        mInitialMap.add(3479);
        mInitialMap.add(3484);
        mInitialMap.add(3490);
        mInitialMap.add(3494);
        mInitialMap.add(3499);
        mInitialMap.add(3504);
        mInitialMap.add(3509);
        mInitialMap.add(3513);
        mInitialMap.add(3517);
        mInitialMap.add(3522);
        mInitialMap.add(3526);
        mInitialMap.add(3530);
        mInitialMap.add(3535);
        mInitialMap.add(3538);
        mInitialMap.add(3542);
        mInitialMap.add(3547);
        mInitialMap.add(3551);
        mInitialMap.add(3554);
        mInitialMap.add(3559);
        mInitialMap.add(3563);
        mInitialMap.add(3568);
        mInitialMap.add(3572);
        mInitialMap.add(3576);
        mInitialMap.add(3581);
        mInitialMap.add(3586);
        mInitialMap.add(3591);
        mInitialMap.add(3595);
        mInitialMap.add(3601);
        // Position 50: 3606 with an empty starting list.
        mInitialMap.add(3606);
        mInitialMap.add(3612);
        mInitialMap.add(3618);
        mInitialMap.add(3625);
        mInitialMap.add(3631);
        mInitialMap.add(3637);
        mInitialMap.add(3644);
        mInitialMap.add(3651);
        mInitialMap.add(3657);
        mInitialMap.add(3665);
        mInitialMap.add(3673);
        mInitialMap.add(3680);
        mInitialMap.add(3688);
        mInitialMap.add(3698);
        mInitialMap.add(3707);
        mInitialMap.add(3716);
        mInitialMap.add(3726);
        mInitialMap.add(3735);
        mInitialMap.add(3745);
        mInitialMap.add(3755);
        mInitialMap.add(3766);
        mInitialMap.add(3777);
        mInitialMap.add(3787);
        mInitialMap.add(3799);
        mInitialMap.add(3809);
        mInitialMap.add(3820);
        mInitialMap.add(3831);
        mInitialMap.add(3842);
        mInitialMap.add(3853);
        mInitialMap.add(3864);
        mInitialMap.add(3875);
        mInitialMap.add(3886);
        mInitialMap.add(3897);
        mInitialMap.add(3909);
        mInitialMap.add(3921);
        mInitialMap.add(3932);
        mInitialMap.add(3943);
        mInitialMap.add(3956);
        mInitialMap.add(3968);
        mInitialMap.add(3980);
        mInitialMap.add(3992);
        mInitialMap.add(4003);
        mInitialMap.add(4016);
        mInitialMap.add(4028);
        mInitialMap.add(4041);
        mInitialMap.add(4053);
        mInitialMap.add(4067);
        mInitialMap.add(4080);
        mInitialMap.add(4094);
        mInitialMap.add(4111);
        mInitialMap.add(4189);
    }

    /**
     * Appends 101 values from 2841 at position 0 to 4164 at position 100 onto the end of the list.
     * A caller that reads by index must account for any entries already present before this first
     * add.
     */
    public static void initialValues13Empty(LinkedList<Integer> mInitialMap)
    {

        mInitialMap.add(2841);
        mInitialMap.add(3064);
        mInitialMap.add(3181);
        mInitialMap.add(3261);
        mInitialMap.add(3322);
        mInitialMap.add(3372);
        mInitialMap.add(3413);
        mInitialMap.add(3445);
        mInitialMap.add(3464);
        mInitialMap.add(3475);
        mInitialMap.add(3482);
        mInitialMap.add(3489);
        mInitialMap.add(3495);
        mInitialMap.add(3502);
        mInitialMap.add(3510);
        mInitialMap.add(3519);
        mInitialMap.add(3529);
        mInitialMap.add(3537);
        mInitialMap.add(3545);
        mInitialMap.add(3537);
        mInitialMap.add(3545);
        mInitialMap.add(3553);
        mInitialMap.add(3562);
        mInitialMap.add(3570);
        mInitialMap.add(3578);
        mInitialMap.add(3586);
        mInitialMap.add(3594);
        mInitialMap.add(3602);
        mInitialMap.add(3611);
        mInitialMap.add(3621);
        mInitialMap.add(3631);
        mInitialMap.add(3642);
        mInitialMap.add(3655);
        mInitialMap.add(3668);
        mInitialMap.add(3681);
        mInitialMap.add(3694);
        mInitialMap.add(3708);
        mInitialMap.add(3722);
        mInitialMap.add(3735);
        mInitialMap.add(3748);
        mInitialMap.add(3761);
        mInitialMap.add(3771);
        mInitialMap.add(3782);
        mInitialMap.add(3791);
        mInitialMap.add(3799);
        mInitialMap.add(3807);
        mInitialMap.add(3814);
        mInitialMap.add(3820);
        mInitialMap.add(3826);
        mInitialMap.add(3832);
        // Position 50: 3836 with an empty starting list.
        mInitialMap.add(3836);
        mInitialMap.add(3841);
        mInitialMap.add(3847);
        mInitialMap.add(3852);
        mInitialMap.add(3856);
        mInitialMap.add(3861);
        mInitialMap.add(3866);
        mInitialMap.add(3871);
        mInitialMap.add(3875);
        mInitialMap.add(3880);
        mInitialMap.add(3885);
        mInitialMap.add(3891);
        mInitialMap.add(3896);
        mInitialMap.add(3903);
        mInitialMap.add(3910);
        mInitialMap.add(3917);
        mInitialMap.add(3926);
        mInitialMap.add(3936);
        mInitialMap.add(3944);
      mInitialMap.add(3953);
        mInitialMap.add(3961);
        mInitialMap.add(3969);
        mInitialMap.add(3976);
        mInitialMap.add(3983);
        mInitialMap.add(3991);
        mInitialMap.add(3997);
        mInitialMap.add(4004);
        mInitialMap.add(4010);
        mInitialMap.add(4016);
        mInitialMap.add(4022);
        mInitialMap.add(4026);
        mInitialMap.add(4030);
        mInitialMap.add(4034);
        mInitialMap.add(4037);
        mInitialMap.add(4041);
        mInitialMap.add(4044);
        mInitialMap.add(4048);
        mInitialMap.add(4052);
        mInitialMap.add(4056);
        mInitialMap.add(4060);
        mInitialMap.add(4064);
        mInitialMap.add(4069);
        mInitialMap.add(4075);
        mInitialMap.add(4081);
        mInitialMap.add(4088);
        mInitialMap.add(4097);
        mInitialMap.add(4106);
        mInitialMap.add(4116);
        mInitialMap.add(4129);
        mInitialMap.add(4145);
        mInitialMap.add(4164);
    }

    /**
     * Appends 101 values from 3129 to 4153. The final step is the largest: position 99 holds 4044
     * and position 100 holds 4153, a rise of 109.
     */
    public static void initialValues13Full(LinkedList<Integer> mInitialMap)
    {

        mInitialMap.add(3129);
        mInitialMap.add(3207);
        mInitialMap.add(3265);
        mInitialMap.add(3304);
        mInitialMap.add(3336);
        mInitialMap.add(3359);
        mInitialMap.add(3378);
        mInitialMap.add(3392);
        mInitialMap.add(3405);
        mInitialMap.add(3415);
        mInitialMap.add(3424);
        mInitialMap.add(3433);
        mInitialMap.add(3442);
        mInitialMap.add(3449);
        mInitialMap.add(3457);
        mInitialMap.add(3464);
        mInitialMap.add(3472);
        mInitialMap.add(3480);
        mInitialMap.add(3487);
        mInitialMap.add(3495);
        mInitialMap.add(3502);
        mInitialMap.add(3510);
           mInitialMap.add(3518);
          mInitialMap.add(3526);
        mInitialMap.add(3535);
        mInitialMap.add(3543);
        mInitialMap.add(3552);
        mInitialMap.add(3562);
        mInitialMap.add(3571);
        mInitialMap.add(3582);
        mInitialMap.add(3592);
        mInitialMap.add(3603);
        mInitialMap.add(3614);
        mInitialMap.add(3624);
        mInitialMap.add(3635);
        mInitialMap.add(3645);
        mInitialMap.add(3656);
        mInitialMap.add(3665);
        mInitialMap.add(3675);
        mInitialMap.add(3683);
        mInitialMap.add(3691);
        mInitialMap.add(3699);
        mInitialMap.add(3706);
        mInitialMap.add(3713);
        mInitialMap.add(3720);
        mInitialMap.add(3726);
        mInitialMap.add(3732);
        mInitialMap.add(3738);
        mInitialMap.add(3744);
        mInitialMap.add(3750);
        // Position 50: 3754 with an empty starting list.
        mInitialMap.add(3754);
        mInitialMap.add(3760);
        mInitialMap.add(3765);
        mInitialMap.add(3769);
        mInitialMap.add(3774);
        mInitialMap.add(3778);
        mInitialMap.add(3782);
        mInitialMap.add(3787);
        mInitialMap.add(3791);
        mInitialMap.add(3796);
        mInitialMap.add(3801);
        mInitialMap.add(3805);
        mInitialMap.add(3810);
        mInitialMap.add(3814);
        mInitialMap.add(3819);
        mInitialMap.add(3824);
        mInitialMap.add(3829);
        mInitialMap.add(3834);
        mInitialMap.add(3838);
        mInitialMap.add(3844);
        mInitialMap.add(3849);
        mInitialMap.add(3854);
        mInitialMap.add(3859);
        mInitialMap.add(3865);
        mInitialMap.add(3870);
        mInitialMap.add(3875);
        mInitialMap.add(3881);
        mInitialMap.add(3886);
        mInitialMap.add(3892);
        mInitialMap.add(3897);
        mInitialMap.add(3902);
        mInitialMap.add(3908);
        mInitialMap.add(3913);
        mInitialMap.add(3918);
        mInitialMap.add(3924);
        mInitialMap.add(3929);
        mInitialMap.add(3934);
        mInitialMap.add(3939);
        mInitialMap.add(3944);
        mInitialMap.add(3950);
        mInitialMap.add(3955);
        mInitialMap.add(3962);
        mInitialMap.add(3968);
        mInitialMap.add(3975);
        mInitialMap.add(3984);
        mInitialMap.add(3992);
        mInitialMap.add(4002);
        mInitialMap.add(4013);
        mInitialMap.add(4027);
        mInitialMap.add(4044);
        mInitialMap.add(4153);
    }

    /**
     * Appends 101 values from 2767 to 4191. As with the other tables, entries are added at the
     * tail, so a list that already holds values keeps them in front, and this table starts at the
     * index equal to size() before the call.
     */
    public static void initialValues12Empty(LinkedList<Integer> mInitialMap)
    {

        mInitialMap.add(2767);
        mInitialMap.add(3018);
        mInitialMap.add(3172);
        mInitialMap.add(3269);
        mInitialMap.add(3340);
        mInitialMap.add(3396);
        mInitialMap.add(3442);
        mInitialMap.add(3480);
        mInitialMap.add(3505);
        mInitialMap.add(3519);
        mInitialMap.add(3529);
        mInitialMap.add(3538);
        mInitialMap.add(3547);
        mInitialMap.add(3556);
        mInitialMap.add(3568);
        mInitialMap.add(3581);
        mInitialMap.add(3596);
        mInitialMap.add(3611);
        mInitialMap.add(3627);
        mInitialMap.add(3643);
        mInitialMap.add(3661);
        mInitialMap.add(3678);
        mInitialMap.add(3696);
        mInitialMap.add(3712);
        mInitialMap.add(3728);
        mInitialMap.add(3742);
        mInitialMap.add(3755);
        mInitialMap.add(3766);
        mInitialMap.add(3776);
        mInitialMap.add(3786);
        mInitialMap.add(3796);
        mInitialMap.add(3804);
        mInitialMap.add(3812);
        mInitialMap.add(3820);
        mInitialMap.add(3827);
        mInitialMap.add(3833);
        mInitialMap.add(3839);
        mInitialMap.add(3843);
        mInitialMap.add(3848);
        mInitialMap.add(3852);
        mInitialMap.add(3857);
        mInitialMap.add(3860);
        mInitialMap.add(3864);
        mInitialMap.add(3868);
        mInitialMap.add(3872);
        mInitialMap.add(3875);
        mInitialMap.add(3878);
        mInitialMap.add(3882);
        mInitialMap.add(3885);
        mInitialMap.add(3889);
        // Position 50: 3892 with an empty starting list.
        mInitialMap.add(3892);
        mInitialMap.add(3896);
        mInitialMap.add(3900);
        mInitialMap.add(3904);
        mInitialMap.add(3908);
        mInitialMap.add(3912);
        mInitialMap.add(3917);
        mInitialMap.add(3922);
        mInitialMap.add(3928);
        mInitialMap.add(3934);
        mInitialMap.add(3940);
        mInitialMap.add(3947);
        mInitialMap.add(3954);
        mInitialMap.add(3961);
        mInitialMap.add(3970);
        mInitialMap.add(3978);
        mInitialMap.add(3987);
        mInitialMap.add(3995);
        mInitialMap.add(4002);
        mInitialMap.add(4009);
        mInitialMap.add(4015);
        mInitialMap.add(4020);
        mInitialMap.add(4025);
        mInitialMap.add(4029);
        mInitialMap.add(4032);
        mInitialMap.add(4035);
        mInitialMap.add(4038);
        mInitialMap.add(4040);
        mInitialMap.add(4043);
        mInitialMap.add(4046);
        mInitialMap.add(4049);
        mInitialMap.add(4051);
        mInitialMap.add(4054);
        mInitialMap.add(4057);
        mInitialMap.add(4059);
        mInitialMap.add(4063);
        mInitialMap.add(4066);
        mInitialMap.add(4069);
        mInitialMap.add(4073);
        mInitialMap.add(4077);
        mInitialMap.add(4082);
        mInitialMap.add(4087);
        mInitialMap.add(4093);
        mInitialMap.add(4100);
        mInitialMap.add(4107);
        mInitialMap.add(4116);
        mInitialMap.add(4126);
        mInitialMap.add(4138);
        mInitialMap.add(4153);
        mInitialMap.add(4170);
        mInitialMap.add(4191);
    }


    /**
     * Appends 101 values from 2611 to 4183. Its first step is the widest at the low end: 2611 at
     * position 0 to 3132 at position 1, a rise of 521.
     */
    public static void initialValues12Full(LinkedList<Integer> mInitialMap)
    {
        mInitialMap.add(2611);
        mInitialMap.add(3132);
        mInitialMap.add(3214);
        mInitialMap.add(3269);
        mInitialMap.add(3326);
        mInitialMap.add(3363);
        mInitialMap.add(3398);
        mInitialMap.add(3426);
        mInitialMap.add(3447);
        mInitialMap.add(3464);
        mInitialMap.add(3480);
        mInitialMap.add(3495);
        mInitialMap.add(3510);
        mInitialMap.add(3527);
        mInitialMap.add(3543);
        mInitialMap.add(3560);
        mInitialMap.add(3576);
        mInitialMap.add(3592);
        mInitialMap.add(3607);
        mInitialMap.add(3620);
        mInitialMap.add(3631);
        mInitialMap.add(3642);
        mInitialMap.add(3652);
        mInitialMap.add(3661);
        mInitialMap.add(3670);
        mInitialMap.add(3678);
        mInitialMap.add(3685);
        mInitialMap.add(3692);
        mInitialMap.add(3698);
        mInitialMap.add(3705);
        mInitialMap.add(3710);
        mInitialMap.add(3716);
        mInitialMap.add(3721);
        mInitialMap.add(3726);
        mInitialMap.add(3731);
        mInitialMap.add(3736);
        mInitialMap.add(3741);
        mInitialMap.add(3746);
        mInitialMap.add(3750);
        mInitialMap.add(3755);
        mInitialMap.add(3759);
        mInitialMap.add(3764);
        mInitialMap.add(3768);
        mInitialMap.add(3772);
        mInitialMap.add(3776);
        mInitialMap.add(3780);
        mInitialMap.add(3783);
        mInitialMap.add(3787);
        mInitialMap.add(3792);
        mInitialMap.add(3796);
        // Position 50: 3800 with an empty starting list.
        mInitialMap.add(3800);
        mInitialMap.add(3804);
        mInitialMap.add(3809);
        mInitialMap.add(3813);
        mInitialMap.add(3818);
        mInitialMap.add(3823);
        mInitialMap.add(3829);
        mInitialMap.add(3834);
        mInitialMap.add(3838);
        mInitialMap.add(3843);
        mInitialMap.add(3848);
        mInitialMap.add(3852);
        mInitialMap.add(3857);
        mInitialMap.add(3861);
        mInitialMap.add(3865);
        mInitialMap.add(3870);
        mInitialMap.add(3875);
        mInitialMap.add(3879);
        mInitialMap.add(3884);
        mInitialMap.add(3888);
        mInitialMap.add(3893);
        mInitialMap.add(3898);
        mInitialMap.add(3902);
        mInitialMap.add(3907);
        mInitialMap.add(3911);
        mInitialMap.add(3915);
        mInitialMap.add(3920);
        mInitialMap.add(3924);
        mInitialMap.add(3928);
        mInitialMap.add(3932);
        mInitialMap.add(3935);
        mInitialMap.add(3939);
        mInitialMap.add(3942);
        mInitialMap.add(3946);
        mInitialMap.add(3950);
        mInitialMap.add(3954);
        mInitialMap.add(3958);
        mInitialMap.add(3962);
        mInitialMap.add(3966);
        mInitialMap.add(3971);
        mInitialMap.add(3976);
        mInitialMap.add(3982);
        mInitialMap.add(3988);
        mInitialMap.add(3995);
        mInitialMap.add(4003);
        mInitialMap.add(4013);
        mInitialMap.add(4022);
        mInitialMap.add(4034);
        mInitialMap.add(4049);
        mInitialMap.add(4070);
        // Position 100 is 4183, which is 113 above the 4070 at position 99.
        mInitialMap.add(4183);
    }
}
