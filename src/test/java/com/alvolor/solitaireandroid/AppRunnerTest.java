package com.alvolor.solitaireandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.alvolor.helpchatter.ChatMessage;
import com.alvolor.helpchatter.ConversationManager;
import com.alvolor.helpchatter.Helpchatter;
import com.alvolor.sharedlibs.networking.HttpRequest;
import com.alvolor.solitaireandroid.gameplay.core.CardsUiController;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayHandler;
import com.alvolor.solitaireandroid.gameplay.core.GamePlayManager;
import com.alvolor.solitaireandroid.gameplay.core.SlotType;
import com.alvolor.solitaireandroid.server.AppWithServer;
import com.alvolor.solitaireandroid.ui.activity.MainActivity;
import com.alvolor.standin.chatserver.ChatServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The start command's host part as Android runs the app: Settings opened over the game screen stops it, and
 * back resumes it, so the left-handed choice made in Settings mirrors the table (the stock moves left). Back goes
 * to a dialog showing, and a tap in screen pixels to its button. The game timer moves with wait:, and pulling down
 * the support chat fetches older messages.
 */
@RunWith(AppTestRunner.class)
public class AppRunnerTest {

    @Test
    public void leftHandedChosenInSettingsMirrorsTheTableAfterBack() throws Exception {
        AppRunner.Session host = new AppRunner.Session();
        host.launch();
        MainActivity main = AppWithServer.finishStart((MainActivity) host.current());
        float rightHanded = stockLeft();
        host.perform("click:buttonClickRegion1");
        RecyclerView rows = host.current().findViewById(R.id.settingListView);
        rows.scrollToPosition(10);
        rows.measure(0, 0);
        AppWithServer.run(100);
        rows.findViewHolderForAdapterPosition(10).itemView.performClick();
        host.perform("back");
        assertSame(main, host.current());
        assertTrue("stock moved left: " + rightHanded + " -> " + stockLeft(), stockLeft() < rightHanded);
    }

    @Test
    public void backCancelsTheQuitDialog() throws Exception {
        AppRunner.Session host = gameDealt();
        host.perform("back");
        Dialog quit = ShadowDialog.getLatestDialog();
        host.perform("back");
        assertFalse(quit.isShowing());
        assertSame(quit, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tapInScreenPixelsPressesADialogButton() throws Exception {
        AppRunner.Session host = gameDealt();
        host.perform("back");
        boolean[] pressed = {false};
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> pressed[0] = true);
        host.perform("tap:188,286");
        assertTrue("No pressed in the dialog centred on the 320x470 screen", pressed[0]);
    }

    @Test
    public void theGameTimerMovesWithWaitAsTheWallClockDoes() throws Exception {
        AppRunner.Session host = gameDealt();
        host.perform("tap:303,103");
        host.perform("wait:2000");
        long time = GamePlayManager.getInstance().getCurrentGamePlayHandler().getRecorder().getGameTime();
        assertTrue("game time " + time, time >= 2000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullingDownTheSupportChatFetchesOlderMessagesFromTheServer() throws Exception {
        ChatServer chat = ChatServer.start(0);
        HttpRequest.setServer(chat.getUrl());
        try {
            AppRunner.Session host = gameDealt();
            String app = host.current().getPackageName();
            chat.addHistory(app, Helpchatter.getUDID(), new JSONObject().put("timestamp", 2_000_000_000_000L).put("message", "newer").put("senderType", "agent"));
            host.perform("click:buttonClickRegion1");
            host.perform("wait:1000");
            host.perform("tap:160,327");
            host.perform("wait:2000");
            chat.addHistory(app, Helpchatter.getUDID(), new JSONObject().put("timestamp", 1_000_000_000_000L).put("message", "older").put("senderType", "agent"));
            host.perform("drag:160,100,160,400");
            host.perform("wait:1000");
            List<ChatMessage> shown = ConversationManager.getInstance().messages;
            assertEquals("older", shown.get(1).getBody());
            assertEquals("newer", shown.get(shown.size() - 1).getBody());
        } finally {
            HttpRequest.setServer(null);
            chat.stop();
        }
    }

    /** The start command's session, launched, the first start's popups closed and the game dealt. */
    private static AppRunner.Session gameDealt() throws Exception {
        AppRunner.Session host = new AppRunner.Session();
        host.launch();
        AppWithServer.finishStart((MainActivity) host.current());
        return host;
    }

    private static float stockLeft() {
        GamePlayHandler handler = GamePlayManager.getInstance().getCurrentGamePlayHandler();
        CardsUiController cards = handler.getCardsUiController();
        return cards.getBorder(cards.getCardImageView(handler.getGameTable().getPile(SlotType.Stock).lastElement())).left;
    }
}
