/*
 * Empty class whose only content is the _ID and _COUNT column-name constants it inherits from
 * BaseColumns.
 */
package com.xx.reader.worldnews;

import android.provider.BaseColumns;

public class WorldNewsDBEntry implements BaseColumns {
}
