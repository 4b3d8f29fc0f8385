package com.newland.mtypex.command;

/**
 * A command with no hook object.
 */
public abstract class SimpleCommand extends AbstractCommand {
}
