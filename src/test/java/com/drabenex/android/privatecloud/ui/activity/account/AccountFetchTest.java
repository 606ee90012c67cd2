/*
 * Exercises the account fetches against the cloud server started by CloudTestBase: login,
 * registration, the admin user list, password reset, deletion and logout. Each fetch is sent
 * through call(), which returns the Handler message code, 0 for success and 1 for a refusal. The
 * server keeps a single current session, so tests log in again as admin before any admin-only call
 * that follows another user's login. One test swaps the host URL to unreachable and then to
 * briefly failing ports.
 */
package com.drabenex.android.privatecloud.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drabenex.android.privatecloud.CloudTestBase;
import com.drabenex.android.privatecloud.base.net.NetConst;
import com.drabenex.android.privatecloud.bean.UserLoginBean;
import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.data.UserSessionManager;
import com.drabenex.android.privatecloud.tool.SharePrefs;

import java.net.ServerSocket;

import org.junit.Test;

import standin.cloud.CloudServer;

public class AccountFetchTest extends CloudTestBase {

	/**
	 * Returns the message code from LoginFetch; a successful login also replaces the session that
	 * later fetches use.
	 */
	private int login(String account, String pwd) throws Exception {
		LoginFetch login = new LoginFetch();
		login.setParams(account, pwd);
		return call(login);
	}

	/**
	 * Needs an admin session, because the list fetch must succeed with code 0 before the accounts
	 * are scanned for an exact match.
	 */
	private boolean listed(String account) throws Exception {
		GetUserListFetch list = new GetUserListFetch();
		list.setParams();
		assertEquals(0, call(list));
		for (UserLoginBean bean : list.getList()) {
			if (bean.Account.equals(account)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void loginKeepsTheSessionAndAWrongPasswordIsRefused() throws Exception {
		assertEquals(0, login("admin", "123456"));
		String session = UserSessionManager.getSessionId();
		assertFalse(session.isEmpty());
		String saved = SharePrefs.get(SystemConst.appContext, "key_user_detailinfo", null);
		// The session ID must also be written to preferences under key_user_detailinfo, as the
		// serialized login bean.
		assertEquals(session, UserLoginBean.get(saved).SessionID);

		LoginFetch wrong = new LoginFetch();
		wrong.setParams("admin", "654321");
		assertEquals(1, call(wrong));
		assertEquals("Wrong account or password", wrong.getErrorDes());
	}

	@Test
	public void registeredUserLogsIn() throws Exception {
		RegFetch reg = new RegFetch();
		reg.setParams("carol1", "secret1");
		assertEquals(0, call(reg));
		assertEquals("carol1", UserSessionManager.getInfo().Account);
		// Registering the same account a second time is refused with code 1.
		assertEquals(1, call(reg));
		assertEquals(0, login("carol1", "secret1"));
	}

	@Test
	public void adminListsResetsAndDeletesAUser() throws Exception {
		RegFetch reg = new RegFetch();
		reg.setParams("bobby1", "secret1");
		assertEquals(0, call(reg));
		// The registration logged in as bobby1, so an admin login is needed before listing users.
		assertEquals(0, login("admin", "123456"));
		assertTrue(listed("bobby1"));

		ModifyPasswordFetch reset = new ModifyPasswordFetch();
		reset.setParams("bobby1", "newpass1");
		assertEquals(0, call(reset));
		// After the reset, the old password gets code 1 and the new one gets 0. That login
		// switches the session to bobby1, so the next line logs back in as admin before the
		// delete.
		assertEquals(1, login("bobby1", "secret1"));
		assertEquals(0, login("bobby1", "newpass1"));
		assertEquals(0, login("admin", "123456"));

		DeleteUserFetch delete = new DeleteUserFetch();
		delete.setParams("bobby1");
		assertEquals(0, call(delete));
		assertFalse(listed("bobby1"));
		assertEquals(1, login("bobby1", "newpass1"));
	}

	@Test
	public void unreachableBoxIsReportedOnceAndAFirstFailedAttemptIsRetried() throws Exception {
		// Binding to port 0 and closing the socket yields a local port with nothing listening, so
		// the login fails to connect and reports NetConst.ERROR_CODE_ERROR.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		SystemConst.setHostUrl("http://127.0.0.1:" + closed.getLocalPort() + "/");
		assertEquals(NetConst.ERROR_CODE_ERROR, login("admin", "123456"));

		// the first attempt meets a connection closed without an answer, then the server is up
		ServerSocket flaky = new ServerSocket(0);
		int port = flaky.getLocalPort();
		CloudServer second = new CloudServer(root);
		new Thread(() -> {
			try {
				// The first connection is accepted and closed at once without a reply. The
				// listener is then released, and the server starts on the same port, so the login
				// only gets code 0 if the fetch retries after that first failed attempt.
				flaky.accept().close();
				flaky.close();
				second.start(port);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		SystemConst.setHostUrl("http://127.0.0.1:" + port + "/");
		assertEquals(0, login("admin", "123456"));
		second.stop();
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		assertEquals(0, login("admin", "123456"));
		LogoutFetch logout = new LogoutFetch();
		logout.setParams();
		assertEquals(0, call(logout));
		GetUserListFetch list = new GetUserListFetch();
		list.setParams();
		// After logout the old session is no longer accepted, so the list fetch gets code 1.
		assertEquals(1, call(list));
	}
}
