/*
 * Narrows punctuation and other special characters on one text line so that more characters fit or
 * a forbidden break can be avoided. A caller calls reset at each line start and measureChar for
 * each character to get its laid-out width, while the class tracks how much width could still be
 * squeezed. It then calls advanceToIndex with a proposed break index, or flushPending when the
 * line ends otherwise. advanceToIndex pulls characters back onto the line or walks the break
 * earlier until the surrounding pair may be split, then rewrites the caller's position and width
 * lists. The width rules depend on device checks and the font's punctuation-compress switch, both
 * read once in the constructor.
 */
package format.txt.layout;

import android.text.TextPaint;

import com.ixlefen.reader.engine.common.IReadSettingProvider;
import com.ixlefen.reader.engine.layout.LayoutValueCache;
import com.ixlefen.reader.engine.utils.CharUtils;
import com.ixlefen.reader.engine.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : TXT 版本标点符号挤压处理工具类
 * </pre>
 */
public class PunctuationCompressForTxt {

    private int index; // 当前字符索引
    private int limitIndex; // 回退前的换行位置
    private int startIndex; // 起始索引
    private float lineWidth; // 行宽（也可以理解为一行最大支持的宽度）
    private float spareWidth; // 可挤压的总宽度
    private float compressedWidth; // 压缩后的行宽
    private boolean providerCompress; // 字体开关
    private float pendingAdjust; // 待处理的宽度调整
    private int spaceIndex; // 后接空格的字符序列起始索引

    private TextPaint paint; // 当前使用的画笔
    private float charWidth; // 一个汉字宽度
    private boolean hasSpaceAfter; // 是否遇到后接空格的字符序列
    private boolean deviceNeedsCompress; // 是否是特定机型需要处理
    private boolean lineEnded = false; // 是否结束一行
    private final List<Integer> compressedIndices = new ArrayList<>(); // 需要挤压字符索引
    private final LayoutValueCache valueCache;
    /**
     * Shared with the caller and only read here; index, startIndex, limitIndex, spaceIndex and
     * compressedIndices all point into it.
     */
    private final StringBuilder text;

    /**
     * 构造方法
     */
    PunctuationCompressForTxt(LayoutValueCache valueCache, StringBuilder text, IReadSettingProvider provider) {
        this.valueCache = valueCache;
        this.text = text;
//        处理几个特定机型
        if (DeviceUtils.isTargetManufacturer()
                || DeviceUtils.isTargetBrand()
                || DeviceUtils.isTargetModel()
                || DeviceUtils.isTargetRom()
        ) {
            // Any one of the four checks is enough; the flag selects the type-based rules in
            // getRemainingWidth.
            deviceNeedsCompress = true;
        }
        if (provider != null && provider.getFontEntity().isPunctuationCompressEnabled()) {
            // With no provider or with the switch off this stays false, which also selects the
            // type-based rules.
            providerCompress = true;
        }
    }

    /**
     * ●●●公共操作●●●
     * 重置
     */
    public void reset(int bIndex, float bWidth, TextPaint paint) {
        this.paint = paint;
        this.startIndex = bIndex;
        this.lineWidth = bWidth;
        this.spareWidth = 0;
        this.compressedWidth = 0;
        pendingAdjust = 0;
        this.compressedIndices.clear();
        // Reference width for every compression rule and for isCompressible; paint must be
        // non-null here.
        charWidth = this.paint.measureText("中");
        hasSpaceAfter = false;
        spaceIndex = -1;
        // Until advanceToIndex moves it, applyCompression uses the type-5 rule for every
        // character.
        limitIndex = bIndex;
        lineEnded = false;
    }

    /**
     * ●●●公共操作●●●
     * 挤压当前字符
     *
     * @param x         当前字符位置
     * @param c         当前字符
     * @param totalFont 当前字符宽度
     * @param hasNext   当前字符是否记为已挤压
     */
    private float compressRun(float x, char c, float totalFont, boolean hasNext) {
        // Keeps pulling characters onto the line while free space plus unborrowed spare width
        // covers the next one, stopping at CR or LF. Example: lineWidth 400, x 390, spareWidth 15,
        // pendingAdjust 0, totalFont 20 gives 10 + 15 >= 20, so the character is taken.
        while (lineWidth - x + (spareWidth - pendingAdjust) >= totalFont
                //                    到此换行
                && c != '\r'
                && c != '\n'
        ) {
            if (hasNext) {
                //添加挤压索引
                compressedIndices.add(index);
            }
            // 如果空间足够,挤压当前字符
            if (lineWidth - x > totalFont) {
                x += totalFont;
            } else {
                // Only part fits, so the overflow is borrowed from spare width (10 in the example,
                // making pendingAdjust 10) and x is pinned at the line end.
                pendingAdjust += (totalFont - (lineWidth - x));
                x = lineWidth;
            }
            ++index;
            // Continues only while a break before the new index is forbidden, so the pulled run
            // stops at a legal break point.
            if (!isBreakAllowed(index) && index < text.length()) {
                c = text.charAt(index);
                totalFont = valueCache.measureCharWidth(c, paint);
                float par = getNonNegativeRemain(c, totalFont, 5);
                // The next character is pre-shrunk, and marked for recording, only when it is
                // special and its type-5 remainder is positive.
                if (CharUtils.isSpecialChar(c, 7) && par > 0) {
                    hasNext = true;
                    totalFont -= par;
                } else {
                    hasNext = false;
                }
            } else {
                break;
            }
        }
        return x;
    }


    //    判断在 i 处是否允许断行
    private boolean isBreakAllowed(int i) {
        // Tests the pair straddling position i; a side past the end of text is replaced by 0xFFFF
        // before the CharUtils checks.
        int limited = i - 1;
        char lastChar = (char) 0xFFFF;
        char thisChar = (char) 0xFFFF;
        if (limited < text.length()) {
            lastChar = text.charAt(limited);
        }
        if (i < text.length()) {
            thisChar = text.charAt(i);
        }
        return !(CharUtils.isLineStartForbidden(lastChar, thisChar)
                || CharUtils.isLineEndForbidden(lastChar, thisChar)
        );
    }


    /**
     * ●●●公共操作●●●
     * 压缩完成一行
     *
     * @param breakIndex  换行位置
     * @param charPostion 记录的字符位置
     * @param charWidth   记录所有字符宽度
     * @invoke {@link #advanceToIndex(int, float, ArrayList, ArrayList)} ... <->
     * {@link #measureChar(char, int)} :
     */
    private void finishLine(int breakIndex, ArrayList<float[]> charPostion, ArrayList<Float> charWidth) {
        // Does nothing when the break stayed where proposed and nothing was recorded, leaving
        // lineEnded false.
        if (breakIndex != index || compressedIndices.size() > 0) {
            //应用修改
            float size = applyCompression(index, charPostion, charWidth);
            if (size > 0) {
                compressedWidth = size;
            }
            //清理打入的字符
            int nums = breakIndex - index;
            if (nums > 0) {
                for (int i = 0; i < nums; i++) {
                    charPostion.remove(charPostion.size() - 1);
                    charWidth.remove(charWidth.size() - 1);
                }
            }
            //后接空格的字符序列已被移出本行时取消标记
            if (hasSpaceAfter && index <= spaceIndex) {
                hasSpaceAfter = false;
            }
            lineEnded = true;
        }
    }

    /**
     * ●●●公共操作●●●
     * 应用压缩
     */
    private float applyCompression(int last, ArrayList<float[]> charPostion, ArrayList<Float> charWidth) {
        float lastX = 0;
        // Returns 0 without touching the lists when there are no positions.
        if (charPostion.size() <= 0) {
            return lastX;
        }
        // Entry 0 holds the line's start x; entry k receives the x reached after the k-th
        // character, and width entry k - 1 gets that character's final width.
        lastX = charPostion.get(0)[0];
        //结束的位置
        float lastNum = charPostion.get(charPostion.size() - 1)[1];
        //叠加宽度,顺便拆分宽度
        for (int i = startIndex; i < last; i++) {
            //字符下标
            int charIndex = i - startIndex + 1;
            char charTem = text.charAt(i);
            float totalFont = valueCache.measureCharWidth(charTem, paint);
            float par = 0f;
            //查看标点是否被压缩
            //首字母压缩
            if (compressedIndices.contains(i)) {
                // Recorded characters lose their full type-5 remainder.
                par = getNonNegativeRemain(charTem, totalFont, 5);
            }
            //查看被压缩的标点
            else if (spareWidth > 0 && CharUtils.isSpecialChar(charTem, 7)) {
                int type = 5;
                //回退位置之前的字符按照标点缩放
                if (i < limitIndex) {
                    type = 2;
                }
                par = getRemainingWidth(charTem, totalFont, type);
                if (par > 0) {
                    //按比例分摊待调整的宽度
                    par = par / spareWidth * pendingAdjust;
                }
            }
            //应用字符宽度
            if (par > 0) {
                //处理当前行的宽度
                lastX = adjustPosition(charTem, totalFont, par, charIndex, charPostion, lastX, charWidth);
                //标记字符新宽度
                totalFont -= par;
            } else {
                lastX += totalFont;
            }
            //看看是否存在下一个节点
            if (charIndex < charPostion.size()) {
                charPostion.get(charIndex)[0] = lastX;
                //前面的宽度
                int charIndex2 = charIndex - 1;
                if (charIndex2 >= 0) {
                    charWidth.set(charIndex2, totalFont);
                }
            }
            //表示存在最后一个
            else {
                // Characters pulled back from the next line have no entry yet, so one is appended
                // to each list.
                float fp = lastX;
                charPostion.add(new float[]{fp, lastNum});
                charWidth.add(totalFont);
            }
        }
        return lastX;
    }

    /**
     * ●●●公共操作●●●
     * 计算排版字符之后需要的宽度
     *
     * @param text 排版字符
     * @param ft   排版字符原来的宽度
     * @param type 排版自动类型
     */
    private float getRemainingWidth(char text, float ft, int type) {
        // Returns how much of width ft may be removed; the result is negative when ft is already
        // narrower than the target. Example with charWidth 40 and ft 40: type 5 gives 40 - 20 =
        // 20; type 2 gives 20 for the four listed characters and 40 - 30 = 10 for others; any
        // other type gives 0.
        float par = 0F;
        if (deviceNeedsCompress || !providerCompress) {
            switch (type) {
                case 5:
                    par = ft - charWidth * 0.5f;
                    break;
                case 2:
                    if (text == ('\uFF0C') || text == ('\u2018') || text == ('\uFF0E') || text == ('\u2019')) {
                        par = ft - charWidth * 0.5f;
                    } else {
                        par = ft - charWidth * 0.75f;
                    }
                    break;
            }
        } else {
            // Used when the font switch is on and no device check matched, for every type alike
            // (10 in the example above).
            par = ft - charWidth * 0.75f;
        }
        return par;
    }

    private float getNonNegativeRemain(char text, float totalFont, int type) {
        float f = getRemainingWidth(text, totalFont, type);
        // Clamping at 0 keeps callers that add this to spareWidth or subtract it from a width from
        // widening anything.
        if (f < 0) {
            return 0;
        }
        return f;
    }

    /**
     * ●●●公共操作●●●
     * 向前回退不能断开的字符对
     *
     * @param x       当前位置
     * @param lastNum 上一个字符
     * @param thisNum 当前字符
     */
    private float backtrackCompress(float x, char lastNum, char thisNum) {
        // Moves index back one character at a time while the pair around it may not be split,
        // stopping at startIndex.
        while (index > startIndex
                && (CharUtils.isLineEndForbidden(lastNum, thisNum)
                || CharUtils.isLineStartForbidden(lastNum, thisNum)
        )
        ) {
            float thisW = valueCache.measureCharWidth(lastNum, paint);
            // A recorded previous character contributed its width minus its type-5 remainder, so
            // only that much is given back.
            if (compressedIndices.contains(index - 1)) {
                //去除首字母标点符号的宽度
                thisW -= getNonNegativeRemain(lastNum, thisW, 5);
            }
            //挤压位置
            if (pendingAdjust > 0) {
                // Borrowed width is paid back first, and only the excess reduces x. Example:
                // pendingAdjust 5 and thisW 20 leave pendingAdjust -15 and x 15 smaller; later
                // steps then subtract full widths.
                pendingAdjust -= thisW;
                if (pendingAdjust < 0) {
                    x = x + pendingAdjust;
                }
            } else {
                x -= thisW;
            }
            //赋予新的索引
            --index;
            if (index - 1 >= 0) {
                lastNum = text.charAt(index - 1);
            }
            thisNum = text.charAt(index);
        }
        return x;
    }

    /**
     * ●●●公共操作●●●
     * 应用压缩
     *
     * @param charTem     当前字符
     * @param ft          字符宽度
     * @param par         压缩余度
     * @param charIndex   当前字符索引
     * @param charPostion 字符位置列表
     * @param ex          当前字符位置
     */
    private float adjustPosition(char charTem, float ft, float par, int charIndex, ArrayList<float[]> charPostion, float ex, ArrayList<Float> charWidth) {
        //尾部留白符号-->>压缩当前这个
        if (CharUtils.hasTrailingBlank(charTem)) {
            // A character whose blank is at its end simply gets a shorter advance.
            ft = ft - par;
        }
        //头部留白符号 -->> 压缩前一个
        else if (CharUtils.hasLeadingBlank(charTem)) {
            // A character with a blank at its start is shifted left by par: the previous entry's x
            // becomes the shifted start and par is added to the previous width entry.
            int dex = charIndex - 1;
            if (dex >= 0 && dex < charPostion.size()) {
                ex -= par;
                //叠加最后的宽度
                charWidth.set(dex, charWidth.get(dex) + par);
                charPostion.get(dex)[0] = ex;
            }
        }
        //其他符号也还是前一个，但是平分格挡
        else {
            int dex = charIndex - 1;
            if (dex >= 0 && dex < charPostion.size()) {
                // Other characters split par, half into the previous entry and half off the
                // current start. Example: ex 100, par 10, ft 40 stores 95 and returns 90 + 40 =
                // 130.
                float ts = par / 2f;
                ex -= ts;
                //叠加最后的宽度
                charWidth.set(dex, charWidth.get(dex) + ts);
                charPostion.get(dex)[0] = ex;
                ex -= ts;
            }
        }
        ex = ex + ft;
        return ex;
    }

    /**
     * ●●●公共操作●●●
     * 查看被挤压字符
     *
     * @invoke {@link #advanceToIndex(int, float, ArrayList, ArrayList)}
     */
    public void flushPending(int last, ArrayList<float[]> charPostion, ArrayList<Float> charWidth) {
        // Lets lines not finished by advanceToIndex still get their recorded leading compression
        // into the lists; the returned width is discarded, so compressedWidth is not updated.
        if (!lineEnded && compressedIndices.size() > 0) {
            applyCompression(last, charPostion, charWidth);
        }
    }

    /**
     * ●●●公共操作●●●
     * 回退一行
     *
     * @param lastNum          换行位置
     * @param currentLineWidth 当前行宽度
     */
    public boolean advanceToIndex(int lastNum, float currentLineWidth, ArrayList<float[]> charPostion, ArrayList<Float> charWidth) {
        index = lastNum;
        limitIndex = lastNum;
        // At the very start or past the end of text no adjustment is tried and the line is
        // finished at the proposed break.
        if (lastNum > 0 && lastNum < text.length()) {
            //①首先看一下当前这个字符是不是标点和字母
            char term = text.charAt(index);
            float totalFont = valueCache.measureCharWidth(term, paint);
            float par = 0F;
            boolean hasNext = false;
            if (CharUtils.isSpecialChar(term, 7)) {
                if (!compressedIndices.contains(index)) {
                    //整体的挤压
                    spareWidth -= getNonNegativeRemain(term, totalFont, 2);
                    //首字母挤压
                    par = getNonNegativeRemain(term, totalFont, 5);
                    if (par > 0) {
                        //预留首字母的宽度
                        hasNext = true;
                        totalFont -= par;
                    }
                } else {
                    par = getNonNegativeRemain(term, totalFont, 5);
                    //首字母挤压
                    totalFont -= par;
                }
            }
            //②将当前这个放回到前一行里面
            if (currentLineWidth < lineWidth || !isBreakAllowed(index)) {
                currentLineWidth = compressRun(currentLineWidth, term, totalFont, hasNext);
            }
            //③查看前面一个字符
            char prevChar = index > 0 ? text.charAt(index - 1) : 0;
            char nextChar = index < text.length() ? text.charAt(index) : 0xFFFF;
            // Then walks back from wherever compressRun stopped to the nearest break that the pair
            // rules allow.
            currentLineWidth = backtrackCompress(currentLineWidth, prevChar, nextChar);
            //非法情况
            if (index == startIndex) {
                return false;
            }
        }
        //退格字符
        compressedWidth = currentLineWidth;
        //统一换行
        finishLine(lastNum, charPostion, charWidth);
        // True once finishLine has rewritten the lists; false when nothing needed changing.
        return lineEnded;
    }


    /**
     * ●●●公共核心核心核心●●●
     * 叠加的字符宽度
     *
     * @param charTem 当前字符
     * @param index   当前字符索引
     * @invoke {@link #advanceToIndex(int, float, ArrayList, ArrayList)}... <->
     * {@link #finishLine(int, ArrayList, ArrayList)} :
     */
    float measureChar(char charTem, int index) {
        // Returns the width the character takes after compression; it may also add to spareWidth,
        // record the index, or mark a word run followed by a space.
        float totalFont = valueCache.measureCharWidth(charTem, paint);
        int nex;
        //是否是标点和字母
        if (CharUtils.isSpecialChar(charTem, 7)) {
            float par = 0F;
            //首字母挤压整个字符,如果第一个字符是开始符号
            if (index == startIndex && CharUtils.isSpecialChar(charTem, 2)) {
                //首字母挤压
                par = getRemainingWidth(charTem, totalFont, 5);
                //首字母挤压
                if (par > 0) {
                    totalFont -= par;
                    // 记录已压缩的字符
                    compressedIndices.add(index);
                }
            } else if (compressedIndices.contains(index)) {
                //首字母挤压
                par = getRemainingWidth(charTem, totalFont, 5);
                // Indices already recorded, for example by compressRun, lose the type-5 remainder
                // again when re-measured.
                totalFont -= par;
            } else {
                //整体的挤压
                par = getNonNegativeRemain(charTem, totalFont, 2);
                // An unrecorded special character counts its type-2 remainder as spare width that
                // a later overflow may borrow.
                spareWidth += par;
                //首字母挤压
                float ft = getNonNegativeRemain(charTem, totalFont, 5);
                // When the next character forms a compressible pair, this one is shrunk now: its
                // spare contribution is withdrawn and it is recorded, so it is not squeezed twice.
                if (ft > 0 && index + 1 < text.length()
                        && CharUtils.isCompressiblePair(charTem, text.charAt(index + 1))
                ) {
                    spareWidth -= par;
                    // 记录已压缩的字符
                    compressedIndices.add(index);
                    //首字母挤压
                    totalFont -= ft;
                }
            }
        } else if (!hasSpaceAfter && (CharUtils.isWordChar(charTem))) {
            // 连续的单词字符后是否跟着空格
            nex = index + 1;
            // Finds the end of the word-character run starting here; a run of two or more followed
            // directly by a space sets hasSpaceAfter, which disables isCompressible and further
            // scans until reset or finishLine clears it.
            while (nex < text.length() && (CharUtils.isWordChar(text.charAt(nex)))) {
                nex++;
            }
            if (nex > index + 1 && nex < text.length()) {
                char en = text.charAt(nex);
                if (en == ' ') {
                    hasSpaceAfter = true; //标记有后置空格
                    spaceIndex = index;
                }
            }
        }
        return totalFont;
    }

    public int getIndex(){
        // After advanceToIndex, the index where the line actually breaks.
        return index;
    }

    float getCompressedWidth() {
        return compressedWidth;
    }

    //当前是否可以压缩
    public boolean isCompressible() {
        // Example: lineWidth 400, charWidth 40, compressedWidth 300 leave 100 < 120, so true;
        // compressedWidth 250 leaves 150, giving false.
        return !hasSpaceAfter && lineWidth - compressedWidth < charWidth * 3L;
    }
}
