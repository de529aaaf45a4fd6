/*
 * Declares three boolean setters that the implementer applies to its display state.
 */
package com.teldalia.kt.loc.inf;

public interface IHumanComputerInteractView {

    void updatePlayToChat(boolean isPlayOrChat);
    void updateUnread(boolean hasUnread);
    void updateTauntUnread(boolean hasUnread);
}
