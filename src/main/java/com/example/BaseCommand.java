/*
 * Lets one handler class serve as both command executor and tab completer.
 */
package com.example;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.TabCompleter;

interface BaseCommand extends CommandExecutor, TabCompleter {}
