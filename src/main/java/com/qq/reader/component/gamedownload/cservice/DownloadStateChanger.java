/*
 * Translates task states into integer status codes and remaps integer codes into a second code
 * set, both through fixed switch tables.
 */
package com.qq.reader.component.gamedownload.cservice;

import com.qq.reader.component.download.task.state.TaskStateEnum;

public class DownloadStateChanger {

    public DownloadStateChanger() {
    }

    public static int toStatusCode(TaskStateEnum state) {
        return mapStateToCode(state);
    }

    public static int normalizeStatus(int code) {
        return mapCodeToCode(code);
    }

    /**
     * Null and any state not listed map to 0. For example, Paused, Failed and both Deactive states
     * give 4, while Installing and Finished share 3.
     */
    private static int mapStateToCode(TaskStateEnum state) {
        if (state == null) {
            return 0;
        }
        switch (state) {
            case Prepared: {
                return 2;
            }
            case Paused:
            case DeactiveStarted:
            case DeactivePrepared:
            case Failed: {
                return 4;
            }
            case Installing:
            case Finished: {
                return 3;
            }
            case Started: {
                return 1;
            }
            default:
                break;
        }
        return 0;
    }

    /**
     * Codes 0 and 3 become 2, codes 1 and 2 become 3, and 4 stays 4. Any other value, such as -1
     * or 7, falls through to 2.
     */
    private static int mapCodeToCode(int code) {
        switch (code) {
            case 0: {
                return 2;
            }
            case 1:
            case 2: {
                return 3;
            }
            case 3: {
                return 2;
            }
            case 4: {
                return 4;
            }
        }
        return 2;
    }
}
