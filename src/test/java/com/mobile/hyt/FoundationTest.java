/*
 * Checks two basic pieces. First, that the SDK's device-list answer for an account, decoded by
 * DataCenter.UpdateData, becomes the list DataCenter.GetDevList returns. Second, that
 * APP.ShowSDKError builds its toast either from a mapped message or as a generic error.
 */
package com.mobile.hyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.hyt.activity.VideoListActivity;
import com.ui.base.APP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    private MsgContent last;

    @Test
    public void accountDeviceListAnswerBecomesDataCenterDevices() {
        // The callback keeps only the last MsgContent. Each idle delivers the answer to the call
        // just made.
        int user = FunSDK.RegUser((msg, ex) -> {
            last = ex;
            return 0;
        });
        FunSDK.SysInitNet("127.0.0.1", 15010);
        FunSDK.SysUserRegister(user, "foundation", "pw", "f@example.com", 0);
        FunSDK.SysGetDevList(user, "foundation", "pw", 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A newly registered account has no devices, so the decoded list is empty.
        assertTrue(DataCenter.Instance().UpdateData(last.pData).isEmpty());

        for (String sn : new String[] {"1111222233334444", "5555666677778888"}) {
            SDBDeviceInfo info = new SDBDeviceInfo();
            G.SetValue(info.st_0_Devmac, sn);
            FunSDK.SysAddDevice(user, G.ObjToBytes(info), "", "", 0);
        }
        FunSDK.SysGetDevList(user, "foundation", "pw", 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The list order follows the order the devices were added, so index 1 is the second
        // serial.
        List<SDBDeviceInfo> devices = DataCenter.Instance().UpdateData(last.pData);
        assertEquals(2, devices.size());
        assertEquals("5555666677778888", G.ToString(devices.get(1).st_0_Devmac));
        // Identity, not equality: UpdateData returns the very list that GetDevList later returns.
        assertTrue(DataCenter.Instance().GetDevList() == devices);
    }

    @Test
    public void sdkErrorShowsMappedTextOrGenericError() {
        Robolectric.buildActivity(VideoListActivity.class).setup();

        APP.ShowSDKError(5000, -200001, "");
        // A known code gives the mapped text, then the EUIMSG and Error lines.
        assertEquals("The user does not exist\n[EUIMSG=5000]\n[Error=-200001]",
                ShadowToast.getTextOfLatestToast());

        APP.ShowSDKError(5004, -99991, "");
        // An unmapped code gives "Error" and the error line, with no EUIMSG line.
        assertEquals("Error\n[Error=-99991]", ShadowToast.getTextOfLatestToast());
    }
}
