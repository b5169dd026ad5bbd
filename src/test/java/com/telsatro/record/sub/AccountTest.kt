/*
 * Covers register, login, password reset and the user info screen against the stub server. Each
 * SMS code is read through StubServer.codeFor, and after each step the token and user info are
 * checked in Paper storage. One test instead points Retrofit at a local HttpServer to record the
 * request addresses.
 */
package com.telsatro.record.sub

import com.telsatro.record.R
import com.telsatro.record.StubServer
import com.sun.net.httpserver.HttpServer
import com.telsatro.record.sub.api.UserApi
import com.telsatro.record.sub.eneity.UserInfo
import io.paperdb.Paper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking

class AccountTest : SubTestBase() {
    /** Up from a screen stays on the one below it (no replayed navigation). */
    private fun back(to: Int) {
        nav.navigateUp()
        idle()
        assertEquals(to, at)
    }

    @Test
    fun registerShowsUserInfoAndRefreshesIt() {
        start()
        go(R.id.loginFragment)
        click(R.id.registerText)
        type(R.id.phoneEditText, "13966106601")
        click(R.id.sendCodeButton)
        toastIs("验证码已发送")
        type(R.id.pswEditText, "pw")
        type(R.id.nameEditText, "小明")
        type(R.id.codeEditText, "0")
        click(R.id.registerButton)
        toastIs("验证码错误")
        // A wrong code must leave no token stored.
        assertEquals("", Paper.book().read("token", ""))
        // codeFor returns the last code logged for the phone, so each new send yields the code
        // that now applies.
        type(R.id.codeEditText, StubServer.codeFor("13966106601").toString())
        click(R.id.registerButton)
        waitFor { at == R.id.userInfoFragment }
        assertTrue(Paper.book().read("token", "").isNotBlank())
        val info = Paper.book().read<UserInfo>("user_info")
        assertEquals("13966106601", info.phone)
        assertEquals("小明", text(R.id.nameText))
        assertEquals("非会员", text(R.id.vipText))
        // The repeat registration relies on the phone, password and name typed earlier still being
        // in the register screen.
        back(R.id.registerFragment)
        click(R.id.sendCodeButton)
        toastIs("验证码已发送")
        type(R.id.codeEditText, StubServer.codeFor("13966106601").toString())
        click(R.id.registerButton)
        toastIs("账号已存在")
        // shows the stored user at once, then the server's
        Paper.book().write("user_info", info.copy(nick_name = "old"))
        go(R.id.userInfoFragment)
        waitFor { text(R.id.nameText) == "小明" }
        // An unknown token makes the refresh fail, and the screen reports an expired login.
        Paper.book().write("token", "unknown")
        go(R.id.userInfoFragment)
        toastIs("登录已失效")
    }

    /** New passwords travel in the request body, not in the address that servers and proxies log. */
    @Test
    fun passwordsStayOutOfTheAddress() {
        val queries = mutableListOf<String?>()
        // Port 0 picks a free port, and a backlog of 0 leaves the queue length to the system.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            queries += ex.requestURI.rawQuery
            // The two declared bytes match the empty JSON object written next, so each response is
            // complete.
            ex.sendResponseHeaders(200, 2)
            ex.responseBody.use { it.write("{}".toByteArray()) }
        }
        server.start()
        val api = Retrofit.Builder().baseUrl("http://localhost:${server.address.port}/")
            .addConverterFactory(GsonConverterFactory.create()).build().create(UserApi::class.java)
        runBlocking {
            api.editPassword("token", "secret", 1)
            api.resetPassword("13966106603", "secret", 1)
        }
        server.stop(0)
        // rawQuery is null when a request has no query string, so two nulls mean neither call put
        // anything after a question mark.
        assertEquals(listOf(null, null), queries)
    }

    @Test
    fun loginForgetAndProtocol() {
        // The account is created before start() and Paper is then emptied, so the account exists
        // only on the server and the app starts with no token or user info.
        signUp("13966106602")
        Paper.book().destroy()
        start()
        go(R.id.loginFragment)
        click(R.id.protocolText)
        assertTrue(text(R.id.protocolText).startsWith("用户协议"))
        back(R.id.loginFragment)
        type(R.id.phoneEditText, "13966106602")
        type(R.id.pswEditText, "bad")
        click(R.id.signUpButton)
        toastIs("密码错误")
        assertEquals("", Paper.book().read("token", ""))
        assertNull(Paper.book().read<UserInfo?>("user_info", null))
        click(R.id.forgetText)
        type(R.id.phoneEditText, "13966106602")
        click(R.id.sendCodeButton)
        toastIs("验证码已发送")
        type(R.id.pswEditText, "new")
        type(R.id.codeEditText, StubServer.codeFor("13966106602").toString())
        click(R.id.resetButton)
        toastIs("密码已重置")
        // A successful reset returns to the login screen.
        waitFor { at == R.id.loginFragment }
        type(R.id.pswEditText, "new")
        click(R.id.signUpButton)
        toastIs("登录成功")
        waitFor { at == R.id.userInfoFragment }
        assertTrue(Paper.book().read("token", "").isNotBlank())
        assertEquals("13966106602", Paper.book().read<UserInfo>("user_info").phone)
        back(R.id.loginFragment)
    }
}
