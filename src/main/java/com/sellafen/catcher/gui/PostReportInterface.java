/*
 * Two-method callback: one method receives a report text, the other dismisses.
 */
package com.sellafen.catcher.gui;

public interface PostReportInterface {
    void postReportUnappropriate(String text);

    void dismiss();
}
