/*
 * Two-valued enum choosing between pvtComplete and pvtWithoutSync behaviour.
 */
package app.ui.listeners;

public enum SyncMode {
    pvtComplete,
    pvtWithoutSync
}
