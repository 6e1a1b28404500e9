/*
 * Formats a command parameter as its name in angle brackets; for example, "user" becomes "<user>"
 * in command rows.
 */
package com.syvonix.finochatmessage.capture

import com.syvonix.finochatmessage.model.command.CommandParams

internal class ParamNameFormatter : (CommandParams) -> String {
    override fun invoke(param: CommandParams): String {
        return "<${param.name}>"
    }

    companion object {
        val instance = ParamNameFormatter()
    }
}
