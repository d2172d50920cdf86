/*
 * Drives server selection against the test backend: each test seeds servers and an account, starts
 * the SDK, logs in, then opens the server list or calls setServerInfo. It then checks the activity
 * result, the parameters the backend received, and what the SDK or the shared preferences remember
 * afterwards. The list is read from the activity returned by screen(3), through the dialog
 * fragment tagged ServerDialogFragment.
 */
package id.co.raltatec.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.GridView;

import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.resources.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server list and selection, setServerInfo, and a server list that gives no server. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends SdkTestSupport {

    @Test
    public void chooseAServerFromTheList() throws Exception {
        // The click at position 0 must give id 101, so the first server added is expected to be
        // listed first.
        mBackend.addServer(101, 1, "Alpha", false);
        mBackend.addServer(102, 2, "Beta", false);
        mBackend.addAccount("jan_10", "jan-pw-1", "jan@mail.example");
        startUp();
        logIn("jan_10", "jan-pw-1");
        sdk().displayServerList();
        Activity screen = screen(3);
        GridView grid = view(dialog(screen, "ServerDialogFragment"), R.id.gvServer);
        // Clicking before the grid has an adapter would find no item to select.
        waitFor(() -> grid.getAdapter() != null);
        grid.performItemClick(null, 0, 0);
        // Picking a server returns it in the OK result, logs into that server on the backend with
        // the id sent as the string server_id, and makes it the SDK's last server.
        SGameServer chosen = RaltatecAndroidSdk.IntentToServer(result(screen, Activity.RESULT_OK));
        assertEquals(101, chosen.getServerId());
        assertEquals("101", mBackend.lastParams("/game/server/login").get("server_id"));
        assertEquals("Alpha", sdk().getLastServerInfo().getName());
    }

    @Test
    public void setServerInfoTellsTheBackend() throws Exception {
        mBackend.addServer(201, 1, "Gamma", false);
        mBackend.addAccount("kim_11", "kim-pw-1", "kim@mail.example");
        startUp();
        // The token from the login result is kept to check that it is the one sent with the server
        // login.
        String token = RaltatecAndroidSdk.IntentToMember(logIn("kim_11", "kim-pw-1")).getToken();
        // setServerInfo takes no callback, so the test waits until the backend has logged the POST
        // before reading its parameters.
        sdk().setServerInfo(201, "c-9", "Hero", 12, 0);
        waitFor(() -> mBackend.requests().contains("POST /game/server/login"));
        assertEquals("c-9", mBackend.lastParams("/game/server/login").get("char_id"));
        assertEquals(token, mBackend.lastParams("/game/server/login").get("token"));
        // The chosen server id is also written to the shared preferences.
        assertEquals(201, SharedPreferencesManager.getInstance(mGame).loadLastServerId());
    }

    @Test
    public void noServerAvailableOrNoneChosen() throws Exception {
        mBackend.addAccount("lee_12", "lee-pw-1", "lee@mail.example");
        startUp();
        logIn("lee_12", "lee-pw-1");
        // With no server seeded, the screen shows the no-server status message instead of the
        // grid.
        sdk().displayServerList();
        Activity screen = screen(3);
        assertEquals(screen.getString(SdkUtils.msgNoServerAvailable), status(screen));

        // Once a server exists the grid opens; cancelling it must give a null RESULT_CANCELED
        // result and leave no last server.
        mBackend.addServer(301, 1, "Delta", false);
        sdk().displayServerList();
        screen = screen(3);
        GridView grid = view(dialog(screen, "ServerDialogFragment"), R.id.gvServer);
        waitFor(() -> grid.getAdapter() != null);
        dialog(screen, "ServerDialogFragment").getDialog().cancel();
        assertNull(result(screen, Activity.RESULT_CANCELED));
        assertNull(sdk().getLastServerInfo());
    }

    @Test
    public void cancellingBeforeTheServerListArrivesEndsQuietly() throws Exception {
        mBackend.addServer(401, 1, "Echo", false);
        mBackend.addAccount("max_13", "max-pw-1", "max@mail.example");
        startUp();
        logIn("max_13", "max-pw-1");
        Activity screen;
        // The cancel and the idle run inside the block, so the player cancels before the list
        // request can be answered.
        synchronized (mBackend) {   // the backend answers once the player has cancelled
            sdk().displayServerList();
            screen = screen(3);
            dialog(screen, "ServerDialogFragment").getDialog().cancel();
            idle();
        }
        // Waiting for the list request and settling lets the late answer arrive; it must still
        // leave no result after the cancel.
        waitFor(() -> mBackend.requests().contains("POST /game/server/list"));
        settle();
        assertNull(result(screen, Activity.RESULT_CANCELED));
    }
}
