/*
 * Restores the vote records saved for the current day from a comma-separated user-config string
 * into a map keyed by vote id, once, when the private constructor runs. The string starts with a
 * "MM.dd" day key and is followed by entries of five '#'-separated numbers. Of each entry only the
 * first number, the vote id, is kept.
 */
package com.qq.reader.common.db.handle;

import com.qq.reader.appconfig.Config;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ReadPageCommentLayerVoteHandle {
    private Map<Long, VoteData> votes;

    public static final class VoteData {
        public long voteId;
    }

    private static final class ChapterTurnState {
    }

    private ReadPageCommentLayerVoteHandle() {
        new ChapterTurnState();
        this.votes = new HashMap();
        new Random(1001L);
        loadVotes();
    }

    private void loadVotes() {
        String savedVotes = Config.UserConfig.getCommentLayerVotes();
        String todayStr = todayKey();
        String[] votelist = savedVotes.split(",");
        String savedDay = votelist.length > 0 ? votelist[0] : "";
        // Saved entries are only loaded when they were stored today
        if (todayStr.equals(savedDay)) {
            int i = 1;
            while (i < votelist.length) {
                String[] dataArray = votelist[i].split("#");
                // Entries that do not split into exactly five fields are skipped, and a later
                // entry with the same id replaces an earlier one in the map.
                if (dataArray != null && dataArray.length == 5) {
                    VoteData data = new VoteData();
                    data.voteId = Long.parseLong(dataArray[0]);
                    // The other four fields are parsed but dropped, so a non-numeric field throws
                    // NumberFormatException out of loadVotes and the constructor.
                    Integer.parseInt(dataArray[1]);
                    Integer.parseInt(dataArray[2]);
                    Integer.parseInt(dataArray[3]);
                    Integer.parseInt(dataArray[4]);
                    this.votes.put(Long.valueOf(data.voteId), data);
                }
                i++;
            }
        }
    }

    private String todayKey() {
        return new SimpleDateFormat("MM.dd").format(Long.valueOf(System.currentTimeMillis()));
    }
}
