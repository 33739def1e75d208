/*
 * Drives the login, fast-login, register and forgot-password screens against the shared local
 * ApiServer. Each test types into fields and clicks buttons, then idles the main looper until the
 * expected toast appears. The helpers create accounts directly over HTTP: the captcha request
 * yields a session cookie, the captcha and SMS codes are read back from the ApiServer, and
 * register followed by login returns the token. Each test uses its own phone number, because the
 * server is started once and reused across tests.
 */
package net.teldator.shuilian.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.kercer.kerkee.bridge.xhr.KCXMLHttpRequestManager;

import butterknife.internal.DebouncingOnClickListener;

import net.teldator.shuilian.R;
import net.teldator.shuilian.TestSupport;
import net.teldator.shuilian.util.DataUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Registers phone/pwd at the API stand-in over plain HTTP and returns a fresh login token. */
    static String account(String phone, String pwd) throws IOException {
        ApiServer s = TestSupport.api();
        // The captcha request opens a session, and the name=value part of its Set-Cookie is sent
        // with the SMS and register posts so both use that session.
        HttpURLConnection c = (HttpURLConnection) new URL(s.url() + "/app/pub/captcha").openConnection();
        String sid = c.getHeaderField("Set-Cookie").split(";")[0];
        c.getInputStream().close();
        post("/app/pub/sms", "phone=" + phone + "&code=" + s.lastCaptcha(), sid);
        post("/app/pub/register", "phone=" + phone + "&pwd=" + pwd + "&sms=" + s.lastSms(phone), sid);
        return login(phone, pwd);
    }

    static String login(String phone, String pwd) throws IOException {
        String ret = post("/app/pub/login", "phone=" + phone + "&pwd=" + pwd, "");
        // Returns data.token from the JSON reply to the login post, which is sent without a
        // cookie.
        return JSON.parseObject(ret).getJSONObject("data").getString("token");
    }

    /**
     * setDoOutput turns the request into a POST with the form as its body. The \A delimiter makes
     * next() read the whole reply, and an empty reply makes next() throw NoSuchElementException.
     */
    private static String post(String path, String form, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(TestSupport.api().url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", cookie);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    @Before
    public void clicksOn() throws ReflectiveOperationException {
        // ButterKnife's debounce flag is static: a click an earlier test left pending keeps it off.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        // Reflection is needed because the field is not public.
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the work the click posted, including what re-enables debounced clicks for
        // the next one.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void text(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static void awaitToast(String text) {
        // Waits up to 15 s for the latest toast to carry exactly this text; an earlier toast with
        // the same text also satisfies the wait.
        TestSupport.idleUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void accountLogin() throws IOException {
        // A missing phone and then a missing password are each rejected with a toast. Valid
        // credentials then store a 36-character token, set it as a global bridge header, start
        // MainActivity and finish the login screen.
        account("13900000005", "pw5");
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        click(a, R.id.btnLogin);
        assertEquals("请输入要登录的手机号码", ShadowToast.getTextOfLatestToast());
        text(a, R.id.inputPhone, "13900000005");
        click(a, R.id.btnLogin);
        assertEquals("请输入账号的登录密码", ShadowToast.getTextOfLatestToast());
        text(a, R.id.inputPassword, "pw5");
        click(a, R.id.btnLogin);
        awaitToast("登录成功");
        String token = DataUtil.getString("token");
        assertEquals(36, token.length());
        assertEquals(token, KCXMLHttpRequestManager.getGlobalHeaderData().get("token"));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        c.destroy();
    }

    @Test
    public void fastLoginRefusedAndLimitedToOnePerMinute() {
        ApiServer s = TestSupport.api();
        // Granted before setup, so the fast-login flow is not held up by a phone-state permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        click(a, R.id.btnTabFast);
        assertEquals(View.VISIBLE, a.findViewById(R.id.loginPanelFast).getVisibility());
        text(a, R.id.inputFastPhone, "13900000006");
        click(a, R.id.btnFastLogin);
        // The attempt fails with a toast ending in [-1]. The progress dialog shown for it has been
        // dismissed by then, and the server has logged the init post.
        awaitToast("本机号码认证服务在此不可用[-1]");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("正在验证，请稍后", ((TextView) progress.findViewById(android.R.id.message)).getText().toString());
        assertFalse(progress.isShowing());
        String init = "POST /app/pub/fastlogin phone=13900000006&action=init";
        assertTrue(s.requests().contains(init));
        // A second click within a minute is refused with a toast. Moving lastTime back by 61 s
        // lets the third click send init again.
        click(a, R.id.btnFastLogin);
        assertEquals("登录繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
        DataUtil.setLong("lastTime", System.currentTimeMillis() - 61000);
        click(a, R.id.btnFastLogin);
        // lastIndexOf exceeds indexOf only once the init line appears in the request log a second
        // time.
        TestSupport.idleUntil("second attempt", () -> s.requests().lastIndexOf(init) > s.requests().indexOf(init));
        assertFalse(a.isFinishing());
        c.destroy();
    }

    @Test
    public void register() {
        ApiServer s = TestSupport.api();
        ActivityController<RegisterActivity> c = Robolectric.buildActivity(RegisterActivity.class).setup();
        RegisterActivity a = c.get();
        ImageView image = a.findViewById(R.id.imageCode);
        // The captcha image loads asynchronously; clicking it must replace the drawable with a
        // different object.
        TestSupport.idleUntil("captcha", () -> image.getDrawable() != null);
        Object first = image.getDrawable();
        click(a, R.id.imageCode);
        TestSupport.idleUntil("new captcha", () -> image.getDrawable() != first);
        text(a, R.id.inputPhone, "13900000007");
        // The server's last captcha is the one this screen just loaded.
        text(a, R.id.inputImageCheck, s.lastCaptcha());
        click(a, R.id.btnSms);
        awaitToast("短信验证码已发送");
        Button sms = a.findViewById(R.id.btnSms);
        assertFalse(sms.isEnabled());
        // After sending, the button is disabled and shows a countdown number from 0 to 69, which
        // is the range [1-6]?[0-9] matches.
        assertTrue(sms.getText().toString(), sms.getText().toString().matches("[1-6]?[0-9]"));
        text(a, R.id.inputSmsCode, s.lastSms("13900000007"));
        text(a, R.id.inputPassword, "pw7");
        click(a, R.id.btnRegister);
        awaitToast("注册成功");
        assertTrue(a.isFinishing());
        c.destroy();
    }

    @Test
    public void forgotPassword() throws IOException {
        ApiServer s = TestSupport.api();
        // The account is created with the old password first; the final login with the new
        // password shows that the reset took effect.
        account("13900000008", "old8");
        ActivityController<ForgotActivity> c = Robolectric.buildActivity(ForgotActivity.class).setup();
        ForgotActivity a = c.get();
        ImageView image = a.findViewById(R.id.imageCode);
        TestSupport.idleUntil("captcha", () -> image.getDrawable() != null);
        text(a, R.id.inputPhone, "13900000008");
        text(a, R.id.inputImageCheck, s.lastCaptcha());
        click(a, R.id.btnSms);
        awaitToast("短信验证码已发送");
        text(a, R.id.inputSmsCode, s.lastSms("13900000008"));
        click(a, R.id.btnForgetNext);
        awaitToast("验证成功，请设置新密码");
        // A verified SMS code reveals the reset panel on the same screen.
        assertEquals(View.VISIBLE, a.findViewById(R.id.panelResetPassword).getVisibility());
        text(a, R.id.inputNewPassword, "new8");
        text(a, R.id.inputCNewPassword, "new8");
        click(a, R.id.btnForgetSubmit);
        awaitToast("密码修改成功");
        assertTrue(a.isFinishing());
        assertEquals(36, login("13900000008", "new8").length());
        c.destroy();
    }
}
