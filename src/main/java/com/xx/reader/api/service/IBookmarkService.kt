/*
 * The interface holds only SyncCallback, a nested interface with no members.
 */
package com.xx.reader.api.service

interface IBookmarkService {
    interface SyncCallback
}
