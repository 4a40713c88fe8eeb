/*
 * Startup task: run sets a new tap-effect layer as the shared gameData, then creates the login
 * screen, shows it and runs it, in that order.
 */
package com.solnonia;

import com.solnonia.loading.LoginScreen;
import com.solnonia.session.GameSession;

final class LogicStarter implements Runnable {

    final KnightGameLogic logic;

    LogicStarter(KnightGameLogic logic) {
        this.logic = logic;
    }

    @Override
    public final void run() {
        KnightGameLogic.gameData = new SpinnerScreen();

        GameSession.loginScreen =
                new LoginScreen();

        GameSession.loginScreen.setShown(true);

        GameSession.loginScreen.run();
    }

}
