/*
 * Process-wide PureMVC facade that maps the STARTUP notification to StartupCommand and lets the
 * login activity start the app by sending it.
 */
package com.selrerel.spcmobile2;

import com.selrerel.spcmobile2.controller.StartupCommand;

import org.puremvc.java.patterns.facade.Facade;

public class AppFacade extends Facade {

    public static String STARTUP = "AppFacade.Startup";

    /**
     * Created on the first getInstance call.
     */
    private static AppFacade instance = null;

    public AppFacade() {
        super();
    }

    public static AppFacade getInstance() {
        if (instance == null) {
            instance = new AppFacade();
        }
        return instance;
    }

    @Override
    protected void initializeController() {
        super.initializeController();
        // A new StartupCommand is built for each STARTUP notification.
        registerCommand(STARTUP, StartupCommand::new);
    }

    public void startup(ActivityLogin activity) {
        sendNotification(AppFacade.STARTUP, activity);
    }
}
