/*
 * Command whose execute is empty, so handling its notification changes nothing.
 */
package com.selrerel.spcmobile2.controller;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class InitViewCommand extends SimpleCommand {
    @Override
    public void execute(INotification notification) {
    }
}
