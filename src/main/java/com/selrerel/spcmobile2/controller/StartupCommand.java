package com.selrerel.spcmobile2.controller;

import org.puremvc.java.patterns.command.MacroCommand;

/**
 * Runs once on AppFacade.STARTUP: registers the model commands, then the proxies, then the view.
 */
public class StartupCommand extends MacroCommand {
    @Override
    protected void initializeMacroCommand() {
        addSubCommand(InitControllerCommand::new);
        addSubCommand(InitModelCommand::new);
        addSubCommand(InitViewCommand::new);
    }
}
