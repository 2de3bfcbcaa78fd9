/*
 * Builds the text-page inserter for an integer type code. Code 1 gives LineInfoInsertLineInsert, 2
 * gives FullPageInsertLineInsert, 3 gives ParaIndexInsertLineInsert, 4 gives
 * PageIndexInsertLineInsert, and any other code gives BaseTxtLineInsert. Every branch passes the
 * same line-break parameters and page size. Each call builds a new object, so callers never share
 * inserter state through the factory.
 */
package com.ixlefen.reader.engine.repage.insert.type;

import androidx.annotation.NonNull;

import com.ixlefen.reader.engine.repage.insert.ILineInsert;
import com.ixlefen.reader.engine.repage.insert.PageSize;
import com.ixlefen.reader.engine.repage.insert.type.impl.BaseTxtLineInsert;
import com.ixlefen.reader.engine.repage.insert.type.impl.FullPageInsertLineInsert;
import com.ixlefen.reader.engine.repage.insert.type.impl.LineInfoInsertLineInsert;
import com.ixlefen.reader.engine.repage.insert.type.impl.PageIndexInsertLineInsert;
import com.ixlefen.reader.engine.repage.insert.type.impl.ParaIndexInsertLineInsert;

import format.txt.layout.LineBreakParams;

import java.util.Map;

public class LineInsertFactory {

    @NonNull
    public static ILineInsert create(int type, Map<Integer, LineBreakParams> lineBreakParamsMap,
            PageSize pageSize) {
        switch (type) {
            case 1:
                return new LineInfoInsertLineInsert(lineBreakParamsMap, pageSize);
            case 2:
                return new FullPageInsertLineInsert(lineBreakParamsMap, pageSize);
            case 3:
                return new ParaIndexInsertLineInsert(lineBreakParamsMap, pageSize);
            case 4:
                return new PageIndexInsertLineInsert(lineBreakParamsMap, pageSize);
            // Unlisted codes reach this branch, including 0 and negative values.
            default:
                return new BaseTxtLineInsert(lineBreakParamsMap, pageSize);
        }
    }
}
