/*
 * Callback for the two actions offered on a shown answer: sending it or forwarding it.
 */
package com.syvonix.finochatmessage.keyboard.search;

import com.syvonix.finochatmessage.model.knowledge.Answer;

public interface AnswerListener {

    void onAnswerSent(Answer answer);

    void onAnswerForwarded(Answer answer);
}
