/*
 * Defines instrumentation rules. Each rule pairs a target method, described by a MethodInfo, with
 * a source statement to insert before or after that method, and carries the flags matchChild,
 * matchEmpty and active. A static initializer builds 44 built-in rules through the nested Builder
 * and keeps them in a static list that getRules returns. Builder collects values through fluent
 * setters, and build() passes the Builder to the rule constructor, which reads each value back
 * through the Builder's getters. Calls to other objects go through Groovy call sites that are
 * looked up by index in a per-class name table, so every index and its table entry must stay in
 * step.
 */
package com.tencent.qqlive.videoreport.plugin.inject;

import com.tencent.qqlive.videoreport.plugin.util.MethodInfo;

import groovy.lang.Closure;
import groovy.lang.GroovyObject;
import groovy.lang.MetaClass;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.codehaus.groovy.reflection.ClassInfo;
import org.codehaus.groovy.runtime.GStringImpl;
import org.codehaus.groovy.runtime.ScriptBytecodeAdapter;
import org.codehaus.groovy.runtime.callsite.CallSite;
import org.codehaus.groovy.runtime.callsite.CallSiteArray;
import org.codehaus.groovy.runtime.typehandling.DefaultTypeTransformation;
import org.codehaus.groovy.runtime.typehandling.ShortTypeHandling;
import org.gradle.util.ConfigureUtil;

/**
 * Holds a rule's state and also exposes DSL-style methods (active, insertPosition, statement,
 * matchChild, matchEmpty, methodInfo) that change a rule in place after construction. Metaclass
 * dispatch comes from implementing GroovyObject by hand.
 */
public class CodeInsertRule implements GroovyObject {
    /**
     * Every collector prefix opens a brace and ends just before a method name. Suffixes such as
     * "onViewClicked($$);}" complete the call and close the brace, so each built-in statement
     * becomes one braced block.
     */
    public static final String EVENT_COLLECTOR = "{com.tencent.qqlive.module.videoreport.collect.EventCollector.getInstance().";
    public static final String FRAGMENT_COLLECTOR = "{com.tencent.qqlive.module.videoreport.inject.fragment.FragmentCollector.";
    public static final String V4_FRAGMENT_COLLECTOR = "{com.tencent.qqlive.module.videoreport.inject.fragment.V4FragmentCollector.";
    public static final String ANDROIDX_FRAGMENT_COLLECTOR = "{com.tencent.qqlive.module.videoreport.inject.fragment.AndroidXFragmentCollector.";
    public static final String VIDEO_COLLECTOR = "{com.tencent.qqlive.module.videoreport.dtreport.video.playback.ReportThumbPlayer.getInstance().";
    public static final String JS_INJECT = "{com.tencent.qqlive.module.videoreport.inject.webview.jsinject.JsInjector.getInstance().";
    /**
     * The two values that getInsertPosition can report for built-in rules. Default positions are
     * read through call site index 0 under the name INSERT_AFTER, so both constructors start from
     * 1.
     */
    public static final int INSERT_BEFORE = 0;
    public static final int INSERT_AFTER = 1;

    /**
     * Starts as "undefine" and is then replaced by the Builder's name or the constructor argument.
     * The name only identifies the rule and plays no part in matching.
     */
    private String name;
    /**
     * Final and assigned once in each constructor. methodInfo(Closure) therefore changes this
     * object in place instead of replacing it. The Builder constructor path can leave it null when
     * the Builder had no setMethodInfo call.
     */
    private final MethodInfo mMethodInfo;
    private int mInsertPosition;
    /**
     * Empty until set. Built-in rules fill it with collector prefix plus suffix, except
     * injectHookSuccess, which uses a bare assignment.
     */
    private String mInsertStatement;
    /**
     * Defaults are true for matchChild, false for matchEmpty and true for active. The Builder uses
     * the same defaults, so both construction paths agree when a value is never set.
     */
    private boolean mMatchChild;
    private boolean mMatchEmpty;
    private boolean mActive;

    /**
     * Filled exactly once by the static initializer, in the order the rules are added. Nothing
     * here sorts or de-duplicates, so rules with identical MethodInfo arguments, such as the two
     * bind-view rules with two parameters, remain separate entries.
     */
    private static ArrayList<CodeInsertRule> codeInsertRules;

    /**
     * Assigns the defaults first and then overwrites every field with the Builder's value. Call
     * site indexes 1 to 7 are bound to getName, getMethodInfo, getInsertPosition,
     * getInsertStatement, getMatchChild, getMatchEmpty and getActive. Reordering the name table
     * without changing these indexes would copy the wrong field.
     */
    public CodeInsertRule(Builder builder) throws Throwable {

        CallSite[] callSiteArray = $getCallSiteArray();
        this.name = "undefine";
        // callGetProperty on the class reads the static INSERT_AFTER through site 0, giving 1.
        // intUnbox turns the returned boxed value back into an int.
        this.mInsertPosition = DefaultTypeTransformation.intUnbox(callSiteArray[0].callGetProperty(CodeInsertRule.class));
        this.mInsertStatement = "";
        this.mMatchChild = true;
        this.mMatchEmpty = false;
        this.mActive = true;
        // The metaclass has to be in place before any dynamic call on this instance that goes
        // through getMetaClass, so it is set while the object is still being built.
        this.metaClass = $getStaticMetaClass();
        this.name = ShortTypeHandling.castToString(callSiteArray[1].call(builder));
        // castToType passes null through, so a Builder without a MethodInfo yields a rule whose
        // getMethodInfo returns null. A value of any other non-MethodInfo type fails here with a
        // cast error.
        this.mMethodInfo = (MethodInfo) ScriptBytecodeAdapter.castToType(callSiteArray[2].call(builder), MethodInfo.class);
        // Copied as given, with no check that it is 0 or 1.
        this.mInsertPosition = DefaultTypeTransformation.intUnbox(callSiteArray[3].call(builder));
        this.mInsertStatement = ShortTypeHandling.castToString(callSiteArray[4].call(builder));
        this.mMatchChild = DefaultTypeTransformation.booleanUnbox(callSiteArray[5].call(builder));
        this.mMatchEmpty = DefaultTypeTransformation.booleanUnbox(callSiteArray[6].call(builder));
        // active is copied last. An exception from any Builder getter aborts construction before
        // the remaining fields are set.
        this.mActive = DefaultTypeTransformation.booleanUnbox(callSiteArray[7].call(builder));
    }

    /**
     * Creates a named rule with default flags and a fresh MethodInfo from its no-argument
     * constructor (site 9). The caller then fills the rule through the DSL methods, for example
     * insertPosition("before") and statement(...).
     */
    public CodeInsertRule(String name) throws Throwable {

        this.name = "undefine";
        // Reads INSERT_AFTER through site 8, its own slot, so this constructor's default position
        // is also 1.
        this.mInsertPosition = DefaultTypeTransformation.intUnbox($getCallSiteArray()[8].callGetProperty(CodeInsertRule.class));
        this.mInsertStatement = "";
        this.mMatchChild = true;
        this.mMatchEmpty = false;
        this.mActive = true;
        this.metaClass = $getStaticMetaClass();
        this.name = ShortTypeHandling.castToString(name);
        // The empty MethodInfo exists so that methodInfo(Closure) has a non-null target to
        // configure.
        this.mMethodInfo = (MethodInfo) ScriptBytecodeAdapter.castToType($getCallSiteArray()[9].callConstructor(MethodInfo.class), MethodInfo.class);
    }

    /**
     * Returns the static list itself, typed as Iterable. Callers iterate the live built-in rules
     * and cannot add to the list through this type.
     */
    public static Iterable<CodeInsertRule> getRules() {
        $getCallSiteArray();
        return codeInsertRules;
    }

    /**
     * Returns the value just assigned, as a boxed Boolean, instead of the rule. DSL calls on a
     * rule therefore do not chain.
     */
    public Object active(boolean active) {
        $getCallSiteArray();
        return this.mActive = active;
    }

    /**
     * Either 0 (before) or 1 (after) for rules set through insertPosition(String). Any int is
     * possible through insertPosition(int) or the Builder.
     */
    public int getInsertPosition() {
        $getCallSiteArray();
        return this.mInsertPosition;
    }

    public String getInsertStatement() {
        $getCallSiteArray();
        return this.mInsertStatement;
    }

    public MethodInfo getMethodInfo() {
        $getCallSiteArray();
        return this.mMethodInfo;
    }

    /**
     * Only a value that equals "before" under Groovy equality selects 0. Every other input,
     * including "after", "Before" and null, selects 1. For example, insertPosition("after") stores
     * 1 and returns 1.
     */
    public Object insertPosition(String position) {
        $getCallSiteArray();
        return ScriptBytecodeAdapter.compareEqual("before", position) ? this.mInsertPosition = 0 : (this.mInsertPosition = 1);
    }

    public boolean isActive() {
        $getCallSiteArray();
        return this.mActive;
    }

    /**
     * Sets matchChild and returns the new value. It shares its name with the no-argument getter
     * below, and Java tells them apart by parameter count.
     */
    public Object matchChild(boolean matchChild) {
        $getCallSiteArray();
        return this.mMatchChild = matchChild;
    }

    public Object matchEmpty(boolean matchEmpty) {
        $getCallSiteArray();
        return this.mMatchEmpty = matchEmpty;
    }

    /**
     * Site 10 calls Gradle's ConfigureUtil.configure with the closure and this rule's MethodInfo.
     * The closure's property and method calls then go to that MethodInfo. The result of that call
     * is returned.
     */
    public Object methodInfo(Closure<MethodInfo> closure) throws Throwable {
        return $getCallSiteArray()[10].call(ConfigureUtil.class, closure, this.mMethodInfo);
    }

    /**
     * Read-only accessor. The name has no setter after construction.
     */
    public String name() {
        $getCallSiteArray();
        return this.name;
    }

    /**
     * Stores the statement text as given, with no check of its syntax. Returns the stored string.
     */
    public Object statement(String statement) {
        $getCallSiteArray();
        return this.mInsertStatement = statement;
    }

    /**
     * Getter overload. Reports the flag set by the constructor, the Builder or
     * matchChild(boolean).
     */
    public boolean matchChild() {
        $getCallSiteArray();
        return this.mMatchChild;
    }

    /**
     * Getter overload of matchEmpty. It is true only when set explicitly; among built-in rules,
     * only listViewListScrollChange sets it.
     */
    public boolean matchEmpty() {
        $getCallSiteArray();
        return this.mMatchEmpty;
    }

    /**
     * Integer overload. The value is stored without checking that it is INSERT_BEFORE or
     * INSERT_AFTER.
     */
    public Object insertPosition(int position) {
        $getCallSiteArray();
        return this.mInsertPosition = position;
    }

    /**
     * A subclass gets its own metaclass from initMetaClass. For this exact class the ClassInfo is
     * looked up once and cached in staticClassInfo, and the metaclass is taken from that cached
     * info.
     */
    protected MetaClass $getStaticMetaClass() {
        if (getClass() != CodeInsertRule.class) {
            return ScriptBytecodeAdapter.initMetaClass(this);
        }
        ClassInfo info = staticClassInfo;
        if (info == null) {
            info = ClassInfo.getClassInfo(this.getClass());
            staticClassInfo = info;
        }

        return info.getMetaClass();
    }

    /**
     * Lazily restores the metaclass if it is null, for example after setMetaClass(null), so the
     * dynamic methods below never see a null metaclass.
     */
    public MetaClass getMetaClass() {
        MetaClass current = this.metaClass;
        if (current != null) {
            return current;
        } else {
            this.metaClass = this.$getStaticMetaClass();
            return this.metaClass;
        }
    }

    /**
     * Dynamic property reads, writes and method calls on this rule are all handed to the current
     * metaclass. A metaclass installed through setMetaClass changes all three.
     */
    public Object getProperty(String property) {
        return this.getMetaClass().getProperty(this, property);
    }

    public Object invokeMethod(String name, Object args) {
        return this.getMetaClass().invokeMethod(this, name, args);
    }

    public void setMetaClass(MetaClass metaClass) {
        this.metaClass = metaClass;
    }

    public void setProperty(String property, Object newValue) {
        this.getMetaClass().setProperty(this, property, newValue);
    }

    /**
     * Reads a property of this object by name through the Groovy runtime with CodeInsertRule as
     * the sender. The GString with empty text on both sides renders to exactly the property name,
     * so "name" stays "name".
     */
    public Object this$dist$get$1(String property) throws Throwable {
        $getCallSiteArray();
        Object propertyName = new GStringImpl(new Object[]{property}, new String[]{"", ""});
        return ScriptBytecodeAdapter.getGroovyObjectProperty(CodeInsertRule.class, this, ShortTypeHandling.castToString(propertyName));
    }

    /**
     * Same name rendering as above. despreadList wraps args as a single argument, so
     * invokeMethodOnCurrentN calls the named method on this rule with args as its only parameter.
     */
    public Object this$dist$invoke$1(String name, Object args) throws Throwable {
        $getCallSiteArray();
        return ScriptBytecodeAdapter.invokeMethodOnCurrentN(CodeInsertRule.class, this, ShortTypeHandling.castToString((new GStringImpl(new Object[]{name}, new String[]{"", ""}))), ScriptBytecodeAdapter.despreadList(new Object[0], new Object[]{args}, new int[]{0}));
    }

    /**
     * Writes value into the named property through the runtime, with CodeInsertRule as the sender
     * so that private members can be reached.
     */
    public void this$dist$set$1(String property, Object value) throws Throwable {
        $getCallSiteArray();
        ScriptBytecodeAdapter.setGroovyObjectProperty(value, CodeInsertRule.class, this, ShortTypeHandling.castToString(new GStringImpl(new Object[]{property}, new String[]{"", ""})));
    }

    /**
     * Transient, so a serialized copy arrives with null and getMetaClass rebuilds it on first use.
     */
    private transient MetaClass metaClass;
    public static transient boolean __$stMC;
    private static ClassInfo staticClassInfo;
    /**
     * Soft reference to the call-site array, so the garbage collector may reclaim the array under
     * memory pressure. $getCallSiteArray then builds a fresh one.
     */
    private static SoftReference callSiteArray;

    /**
     * The size, 348, must be exactly one more than the highest index used anywhere in this class.
     * Adding a rule means extending both the table and this size.
     */
    private static CallSiteArray $createCallSiteArray() {
        String[] names = new String[348];
        $createCallSiteArray_1(names);
        return new CallSiteArray(CodeInsertRule.class, names);
    }

    /**
     * Index i holds the method or property name that call site i resolves. Lookups happen at run
     * time by name, so a misspelled entry shows up as a missing-method error only when that site
     * is first called.
     */
    private static void $createCallSiteArray_1(String[] names) {
        // Read as a static property by the Builder-based constructor to get the default position.
        names[0] = "INSERT_AFTER";
        names[1] = "getName";
        names[2] = "getMethodInfo";
        names[3] = "getInsertPosition";
        names[4] = "getInsertStatement";
        names[5] = "getMatchChild";
        names[6] = "getMatchEmpty";
        names[7] = "getActive";
        names[8] = "INSERT_AFTER";
        // The special constructor marker: site 9 creates the empty MethodInfo for the name-only
        // constructor.
        names[9] = "<$constructor$>";
        // Used only by methodInfo(Closure), invoked on the ConfigureUtil class.
        names[10] = "configure";
        // From here on the entries serve the static initializer, in groups per rule: build, then
        // the configuring setters from outermost to innermost, setName, the Builder constructor,
        // the MethodInfo constructor and plus.
        names[11] = "build";
        names[12] = "setInsertStatement";
        names[13] = "setMethodInfo";
        names[14] = "setName";
        names[15] = "<$constructor$>";
        names[16] = "<$constructor$>";
        // plus applied to a String is Groovy's string concatenation, which joins a collector
        // prefix and its call suffix.
        names[17] = "plus";
        names[18] = "build";
        names[19] = "setInsertStatement";
        names[20] = "setMethodInfo";
        names[21] = "setName";
        names[22] = "<$constructor$>";
        names[23] = "<$constructor$>";
        names[24] = "plus";
        names[25] = "build";
        names[26] = "setInsertStatement";
        names[27] = "setMethodInfo";
        names[28] = "setName";
        names[29] = "<$constructor$>";
        names[30] = "<$constructor$>";
        names[31] = "plus";
        names[32] = "build";
        names[33] = "setInsertStatement";
        names[34] = "setMethodInfo";
        names[35] = "setName";
        names[36] = "<$constructor$>";
        names[37] = "<$constructor$>";
        names[38] = "plus";
        names[39] = "build";
        names[40] = "setInsertStatement";
        names[41] = "setMethodInfo";
        names[42] = "setName";
        names[43] = "<$constructor$>";
        names[44] = "<$constructor$>";
        names[45] = "plus";
        names[46] = "build";
        names[47] = "setInsertStatement";
        names[48] = "setMethodInfo";
        names[49] = "setName";
        names[50] = "<$constructor$>";
        names[51] = "<$constructor$>";
        names[52] = "plus";
        names[53] = "build";
        // This rule's group also has setInsertPosition and setMatchEmpty, because the list-scroll
        // rule sets both.
        names[54] = "setInsertPosition";
        names[55] = "setMatchEmpty";
        names[56] = "setInsertStatement";
        names[57] = "setMethodInfo";
        names[58] = "setName";
        names[59] = "<$constructor$>";
        names[60] = "<$constructor$>";
        names[61] = "plus";
        names[62] = "build";
        names[63] = "setInsertStatement";
        names[64] = "setMethodInfo";
        names[65] = "setName";
        names[66] = "<$constructor$>";
        names[67] = "<$constructor$>";
        names[68] = "plus";
        names[69] = "build";
        names[70] = "setInsertStatement";
        names[71] = "setMethodInfo";
        names[72] = "setName";
        names[73] = "<$constructor$>";
        names[74] = "<$constructor$>";
        names[75] = "plus";
        names[76] = "build";
        names[77] = "setInsertStatement";
        names[78] = "setMethodInfo";
        names[79] = "setName";
        names[80] = "<$constructor$>";
        names[81] = "<$constructor$>";
        names[82] = "plus";
        names[83] = "build";
        names[84] = "setInsertStatement";
        names[85] = "setMethodInfo";
        names[86] = "setName";
        names[87] = "<$constructor$>";
        names[88] = "<$constructor$>";
        names[89] = "plus";
        names[90] = "build";
        names[91] = "setInsertStatement";
        names[92] = "setMethodInfo";
        names[93] = "setName";
        names[94] = "<$constructor$>";
        names[95] = "<$constructor$>";
        names[96] = "plus";
        names[97] = "build";
        names[98] = "setInsertStatement";
        names[99] = "setMethodInfo";
        names[100] = "setName";
        names[101] = "<$constructor$>";
        names[102] = "<$constructor$>";
        names[103] = "plus";
        names[104] = "build";
        // setMatchChild comes first in this group because it wraps everything else: the rule is
        // built from setMatchChild(setInsertPosition(...), false).
        names[105] = "setMatchChild";
        names[106] = "setInsertPosition";
        names[107] = "setInsertStatement";
        names[108] = "setMethodInfo";
        names[109] = "setName";
        names[110] = "<$constructor$>";
        names[111] = "<$constructor$>";
        names[112] = "plus";
        names[113] = "build";
        names[114] = "setInsertStatement";
        names[115] = "setMethodInfo";
        names[116] = "setName";
        names[117] = "<$constructor$>";
        names[118] = "<$constructor$>";
        names[119] = "plus";
        names[120] = "build";
        names[121] = "setInsertStatement";
        names[122] = "setMethodInfo";
        names[123] = "setName";
        names[124] = "<$constructor$>";
        names[125] = "<$constructor$>";
        names[126] = "plus";
        names[127] = "build";
        names[128] = "setInsertStatement";
        names[129] = "setMethodInfo";
        names[130] = "setName";
        names[131] = "<$constructor$>";
        names[132] = "<$constructor$>";
        names[133] = "plus";
        names[134] = "build";
        names[135] = "setInsertStatement";
        names[136] = "setMethodInfo";
        names[137] = "setName";
        names[138] = "<$constructor$>";
        names[139] = "<$constructor$>";
        names[140] = "plus";
        names[141] = "build";
        names[142] = "setMatchChild";
        names[143] = "setInsertPosition";
        names[144] = "setInsertStatement";
        names[145] = "setMethodInfo";
        names[146] = "setName";
        names[147] = "<$constructor$>";
        names[148] = "<$constructor$>";
        names[149] = "plus";
        names[150] = "build";
        names[151] = "setInsertStatement";
        names[152] = "setMethodInfo";
        names[153] = "setName";
        names[154] = "<$constructor$>";
        names[155] = "<$constructor$>";
        names[156] = "plus";
        names[157] = "build";
        names[158] = "setInsertStatement";
        names[159] = "setMethodInfo";
        names[160] = "setName";
        names[161] = "<$constructor$>";
        names[162] = "<$constructor$>";
        names[163] = "plus";
        names[164] = "build";
        names[165] = "setInsertStatement";
        names[166] = "setMethodInfo";
        names[167] = "setName";
        names[168] = "<$constructor$>";
        names[169] = "<$constructor$>";
        names[170] = "plus";
        names[171] = "build";
        names[172] = "setInsertStatement";
        // In this group setInsertPosition sits below setInsertStatement, so the position is
        // applied before the statement. The result is the same, since the setters are independent.
        names[173] = "setInsertPosition";
        names[174] = "setMethodInfo";
        names[175] = "setName";
        names[176] = "<$constructor$>";
        names[177] = "<$constructor$>";
        names[178] = "plus";
        names[179] = "build";
        names[180] = "setInsertStatement";
        names[181] = "setInsertPosition";
        names[182] = "setMethodInfo";
        names[183] = "setName";
        names[184] = "<$constructor$>";
        names[185] = "<$constructor$>";
        names[186] = "plus";
        names[187] = "build";
        names[188] = "setMatchChild";
        names[189] = "setInsertPosition";
        names[190] = "setInsertStatement";
        names[191] = "setMethodInfo";
        names[192] = "setName";
        names[193] = "<$constructor$>";
        names[194] = "<$constructor$>";
        names[195] = "plus";
        names[196] = "build";
        names[197] = "setMatchChild";
        names[198] = "setInsertPosition";
        names[199] = "setInsertStatement";
        names[200] = "setMethodInfo";
        names[201] = "setName";
        names[202] = "<$constructor$>";
        names[203] = "<$constructor$>";
        names[204] = "plus";
        names[205] = "build";
        names[206] = "setInsertStatement";
        names[207] = "setInsertPosition";
        names[208] = "setMethodInfo";
        names[209] = "setName";
        names[210] = "<$constructor$>";
        names[211] = "<$constructor$>";
        names[212] = "plus";
        names[213] = "build";
        names[214] = "setInsertStatement";
        names[215] = "setInsertPosition";
        names[216] = "setMethodInfo";
        names[217] = "setName";
        names[218] = "<$constructor$>";
        names[219] = "<$constructor$>";
        names[220] = "plus";
        names[221] = "build";
        names[222] = "setInsertStatement";
        names[223] = "setInsertPosition";
        names[224] = "setMethodInfo";
        names[225] = "setName";
        names[226] = "<$constructor$>";
        names[227] = "<$constructor$>";
        names[228] = "plus";
        names[229] = "build";
        names[230] = "setInsertStatement";
        names[231] = "setInsertPosition";
        names[232] = "setMethodInfo";
        names[233] = "setName";
        names[234] = "<$constructor$>";
        names[235] = "<$constructor$>";
        names[236] = "plus";
        names[237] = "build";
        names[238] = "setInsertStatement";
        names[239] = "setInsertPosition";
        names[240] = "setMethodInfo";
        names[241] = "setName";
        names[242] = "<$constructor$>";
        names[243] = "<$constructor$>";
        names[244] = "plus";
        names[245] = "build";
        names[246] = "setInsertStatement";
        names[247] = "setInsertPosition";
        names[248] = "setMethodInfo";
        names[249] = "setName";
        names[250] = "<$constructor$>";
        names[251] = "<$constructor$>";
        names[252] = "plus";
        names[253] = "build";
        names[254] = "setInsertStatement";
        names[255] = "setInsertPosition";
        names[256] = "setMethodInfo";
        names[257] = "setName";
        names[258] = "<$constructor$>";
        names[259] = "<$constructor$>";
        names[260] = "plus";
        names[261] = "build";
        names[262] = "setInsertStatement";
        names[263] = "setInsertPosition";
        names[264] = "setMethodInfo";
        names[265] = "setName";
        names[266] = "<$constructor$>";
        names[267] = "<$constructor$>";
        names[268] = "plus";
        names[269] = "build";
        names[270] = "setInsertStatement";
        names[271] = "setInsertPosition";
        names[272] = "setMethodInfo";
        names[273] = "setName";
        names[274] = "<$constructor$>";
        names[275] = "<$constructor$>";
        names[276] = "plus";
        names[277] = "build";
        names[278] = "setInsertStatement";
        names[279] = "setInsertPosition";
        names[280] = "setMethodInfo";
        names[281] = "setName";
        names[282] = "<$constructor$>";
        names[283] = "<$constructor$>";
        names[284] = "plus";
        names[285] = "build";
        names[286] = "setInsertStatement";
        names[287] = "setInsertPosition";
        names[288] = "setMethodInfo";
        names[289] = "setName";
        names[290] = "<$constructor$>";
        names[291] = "<$constructor$>";
        names[292] = "plus";
        names[293] = "build";
        names[294] = "setInsertStatement";
        names[295] = "setInsertPosition";
        names[296] = "setMethodInfo";
        names[297] = "setName";
        names[298] = "<$constructor$>";
        names[299] = "<$constructor$>";
        names[300] = "plus";
        names[301] = "build";
        names[302] = "setInsertStatement";
        names[303] = "setInsertPosition";
        names[304] = "setMethodInfo";
        names[305] = "setName";
        names[306] = "<$constructor$>";
        names[307] = "<$constructor$>";
        names[308] = "plus";
        names[309] = "build";
        names[310] = "setInsertStatement";
        names[311] = "setInsertPosition";
        names[312] = "setMethodInfo";
        names[313] = "setName";
        names[314] = "<$constructor$>";
        names[315] = "<$constructor$>";
        names[316] = "plus";
        names[317] = "build";
        names[318] = "setInsertStatement";
        names[319] = "setInsertPosition";
        names[320] = "setMethodInfo";
        names[321] = "setName";
        names[322] = "<$constructor$>";
        names[323] = "<$constructor$>";
        names[324] = "plus";
        names[325] = "build";
        names[326] = "setInsertStatement";
        names[327] = "setInsertPosition";
        names[328] = "setMethodInfo";
        names[329] = "setName";
        names[330] = "<$constructor$>";
        names[331] = "<$constructor$>";
        names[332] = "plus";
        names[333] = "build";
        names[334] = "setInsertStatement";
        names[335] = "setInsertPosition";
        names[336] = "setMethodInfo";
        names[337] = "setName";
        names[338] = "<$constructor$>";
        names[339] = "<$constructor$>";
        names[340] = "plus";
        names[341] = "build";
        names[342] = "setInsertStatement";
        names[343] = "setInsertPosition";
        names[344] = "setMethodInfo";
        names[345] = "setName";
        names[346] = "<$constructor$>";
        // The last slot, 347, builds the MethodInfo for injectHookSuccess, matching array size
        // 348.
        names[347] = "<$constructor$>";
    }

    /**
     * Returns the cached site array, building it again when it was never created or its soft
     * reference has been cleared. Every method starts with this call, even where no site is used
     * afterwards.
     */
    private static CallSite[] $getCallSiteArray() {
        CallSiteArray array;
        // The assignment inside the condition runs only when the reference exists, so array is
        // always set by one branch or the other before it is used.
        if (callSiteArray == null || (array = (CallSiteArray) callSiteArray.get()) == null) {
            array = $createCallSiteArray();
            callSiteArray = new SoftReference(array);
        }

        return array.array;
    }

    // Built-in instrumentation rules, created through Builder call sites.
    static {
        // The call sites declare Throwable; as in the compiled class, a failure here fails class initialisation.
        try {
        // Collects built rules as plain Objects because each build call returns through a dynamic
        // call site. The list is cast to ArrayList only at the end.
        ArrayList<Object> rules = new ArrayList<>();
        CallSite[] sites = $getCallSiteArray();
        // Each rule is a nested chain of calls: new Builder, then setName, setMethodInfo, any
        // further setters, then build. Some chains are split into locals, but the call order is
        // the same.
        CallSite buildSite = sites[11];
        CallSite outerSite = sites[12];
        // Site 16 builds a MethodInfo from the declaring type, the method name and the list of
        // parameter type names, which here is a single View.
        Object partial = sites[13].call(sites[14].call(sites[15].callConstructor(Builder.class), "viewClick"), sites[16].callConstructor(MethodInfo.class, "android.view.View$OnClickListener", "onClick", ScriptBytecodeAdapter.createList(new Object[]{"android.view.View"})));
        CallSite plusSite = sites[17];
        // The statement is EVENT_COLLECTOR plus "onViewClicked($$);}", i.e. a braced call to
        // onViewClicked on the event collector instance. No position is set, so the rule keeps the
        // default, after.
        rules.add(buildSite.call(outerSite.call(partial, plusSite.call(EVENT_COLLECTOR, "onViewClicked($$);}"))));
        // Same shape as viewClick, with four parameter types; "int" and "long" are written as
        // primitive names.
        rules.add(sites[18].call(sites[19].call(sites[20].call(sites[21].call(sites[22].callConstructor(Builder.class), "itemClick"), sites[23].callConstructor(MethodInfo.class, "android.widget.AdapterView$OnItemClickListener", "onItemClick", ScriptBytecodeAdapter.createList(new Object[]{"android.widget.AdapterView", "android.view.View", "int", "long"}))), sites[24].call(EVENT_COLLECTOR, "onItemClick($$);}"))));
        rules.add(sites[25].call(sites[26].call(sites[27].call(sites[28].call(sites[29].callConstructor(Builder.class), "radioClick"), sites[30].callConstructor(MethodInfo.class, "android.widget.RadioGroup$OnCheckedChangeListener", "onCheckedChanged", ScriptBytecodeAdapter.createList(new Object[]{"android.widget.RadioGroup", "int"}))), sites[31].call(EVENT_COLLECTOR, "onCheckedChanged($$);}"))));
        rules.add(sites[32].call(sites[33].call(sites[34].call(sites[35].call(sites[36].callConstructor(Builder.class), "compoundClick"), sites[37].callConstructor(MethodInfo.class, "android.widget.CompoundButton$OnCheckedChangeListener", "onCheckedChanged", ScriptBytecodeAdapter.createList(new Object[]{"android.widget.CompoundButton", "boolean"}))), sites[38].call(EVENT_COLLECTOR, "onCheckedChanged($$);}"))));
        rules.add(sites[39].call(sites[40].call(sites[41].call(sites[42].call(sites[43].callConstructor(Builder.class), "keyboardEditorAction"), sites[44].callConstructor(MethodInfo.class, "android.widget.TextView$OnEditorActionListener", "onEditorAction", ScriptBytecodeAdapter.createList(new Object[]{"android.widget.TextView", "int", "android.view.KeyEvent"}))), sites[45].call(EVENT_COLLECTOR, "onEditorAction($$);}"))));
        // Only onStopTrackingTouch is targeted; other seek-bar callbacks get no rule here.
        rules.add(sites[46].call(sites[47].call(sites[48].call(sites[49].call(sites[50].callConstructor(Builder.class), "seekBarChange"), sites[51].callConstructor(MethodInfo.class, "android.widget.SeekBar$OnSeekBarChangeListener", "onStopTrackingTouch", ScriptBytecodeAdapter.createList(new Object[]{"android.widget.SeekBar"}))), sites[52].call(EVENT_COLLECTOR, "onStopTrackingTouch($$);}"))));
        buildSite = sites[53];
        outerSite = sites[54];
        CallSite innerSite = sites[55];
        // Builds the scroll-state rule up to its statement. The lines below add matchEmpty true
        // and the before position.
        partial = sites[56].call(sites[57].call(sites[58].call(sites[59].callConstructor(Builder.class), "listViewListScrollChange"), sites[60].callConstructor(MethodInfo.class, "android.widget.AbsListView$OnScrollListener", "onScrollStateChanged", ScriptBytecodeAdapter.createList(new Object[]{"android.widget.AbsListView", "int"}))), sites[61].call(EVENT_COLLECTOR, "onListScrollStateChanged($$);}"));
        // A boxed true reused as the argument for later MethodInfo constructors and setMatchEmpty
        // calls, since call sites take Object arguments.
        Boolean trueValue = true;
        Object matched = innerSite.call(partial, trueValue);
        // Reused later as the before position by many rules. Its value is INSERT_BEFORE, 0.
        int before = INSERT_BEFORE;
        // Wrapping order: setInsertPosition(setMatchEmpty(partial, true), 0). The resulting rule
        // has matchEmpty true and position 0.
        Object configured = outerSite.call(matched, before);
        rules.add(buildSite.call(configured));
        // The suffix passes every argument plus getItemId($1), so the inserted call also receives
        // the adapter's item id for the position argument.
        rules.add(sites[62].call(sites[63].call(sites[64].call(sites[65].call(sites[66].callConstructor(Builder.class), "listBindView"), sites[67].callConstructor(MethodInfo.class, "android.widget.Adapter", "getView", ScriptBytecodeAdapter.createList(new Object[]{"int", "android.view.View", "android.view.ViewGroup"}))), sites[68].call(EVENT_COLLECTOR, "onListGetView($$, getItemId($1));}"))));
        // Stays at the default after position and passes $_ as well as $0. These placeholders are
        // left for the code that applies the rule to resolve.
        rules.add(sites[69].call(sites[70].call(sites[71].call(sites[72].call(sites[73].callConstructor(Builder.class), "fragmentFromSystemFragmentCreateView"), sites[74].callConstructor(MethodInfo.class, "android.app.Fragment", "onCreateView", ScriptBytecodeAdapter.createList(new Object[]{"android.view.LayoutInflater", "android.view.ViewGroup", "android.os.Bundle"}))), sites[75].call(FRAGMENT_COLLECTOR, "onFragmentViewCreated($0, $_);}"))));
        rules.add(sites[76].call(sites[77].call(sites[78].call(sites[79].call(sites[80].callConstructor(Builder.class), "fragmentFromV4FragmentV4CreateView"), sites[81].callConstructor(MethodInfo.class, "androidx.fragment.app.Fragment", "onCreateView", ScriptBytecodeAdapter.createList(new Object[]{"android.view.LayoutInflater", "android.view.ViewGroup", "android.os.Bundle"}))), sites[82].call(V4_FRAGMENT_COLLECTOR, "onV4FragmentViewCreated($0, $_);}"))));
        rules.add(sites[83].call(sites[84].call(sites[85].call(sites[86].call(sites[87].callConstructor(Builder.class), "fragmentFromAndroidXFragmentAndroidXCreateView"), sites[88].callConstructor(MethodInfo.class, "androidx.fragment.app.Fragment", "onCreateView", ScriptBytecodeAdapter.createList(new Object[]{"android.view.LayoutInflater", "android.view.ViewGroup", "android.os.Bundle"}))), sites[89].call(ANDROIDX_FRAGMENT_COLLECTOR, "onAndroidXFragmentViewCreated($0, $_);}"))));
        // Here the MethodInfo constructor gets a fourth argument, the shared true. The other rules
        // use the three-argument form.
        rules.add(sites[90].call(sites[91].call(sites[92].call(sites[93].call(sites[94].callConstructor(Builder.class), "recyclerViewFromV7RecyclerBindView"), sites[95].callConstructor(MethodInfo.class, "androidx.recyclerview.widget.RecyclerView$Adapter", "onBindViewHolder", ScriptBytecodeAdapter.createList(new Object[]{"androidx.recyclerview.widget.RecyclerView$ViewHolder", "int"}), trueValue)), sites[96].call(EVENT_COLLECTOR, "onRecyclerBindViewHolder($$, getItemId($2));}"))));
        // Differs from the previous rule only in its extra List parameter, so both
        // onBindViewHolder overloads are covered.
        rules.add(sites[97].call(sites[98].call(sites[99].call(sites[100].call(sites[101].callConstructor(Builder.class), "recyclerBindView2"), sites[102].callConstructor(MethodInfo.class, "androidx.recyclerview.widget.RecyclerView$Adapter", "onBindViewHolder", ScriptBytecodeAdapter.createList(new Object[]{"androidx.recyclerview.widget.RecyclerView$ViewHolder", "int", "java.util.List"}), trueValue)), sites[103].call(EVENT_COLLECTOR, "onRecyclerBindViewHolder($$, getItemId($2));}"))));
        buildSite = sites[104];
        outerSite = sites[105];
        // Position before is set inside the chain; matchChild false is applied on the next step as
        // the outermost setter.
        partial = sites[106].call(sites[107].call(sites[108].call(sites[109].call(sites[110].callConstructor(Builder.class), "recyclerSetAdapter"), sites[111].callConstructor(MethodInfo.class, "androidx.recyclerview.widget.RecyclerView", "setAdapter", ScriptBytecodeAdapter.createList(new Object[]{"androidx.recyclerview.widget.RecyclerView$Adapter"}))), sites[112].call(EVENT_COLLECTOR, "onSetRecyclerViewAdapter($0);}")), before);
        // The shared false, used by setMatchChild here and in the later setAdapter rules.
        Boolean falseValue = false;
        // Wrapping order: setMatchChild(setInsertPosition(setInsertStatement(...), 0), false).
        configured = outerSite.call(partial, falseValue);
        rules.add(buildSite.call(configured));
        rules.add(sites[113].call(sites[114].call(sites[115].call(sites[116].call(sites[117].callConstructor(Builder.class), "layoutManagerScroll"), sites[118].callConstructor(MethodInfo.class, "androidx.recyclerview.widget.RecyclerView$LayoutManager", "scrollToPosition", ScriptBytecodeAdapter.createList(new Object[]{"int"}))), sites[119].call(EVENT_COLLECTOR, "onRecyclerViewScrollToPosition($0);}"))));
        // The suffix passes only $0 even though the method takes two ints.
        rules.add(sites[120].call(sites[121].call(sites[122].call(sites[123].call(sites[124].callConstructor(Builder.class), "layoutManagerScrollOffset"), sites[125].callConstructor(MethodInfo.class, "androidx.recyclerview.widget.RecyclerView$LayoutManager", "scrollToPositionWithOffset", ScriptBytecodeAdapter.createList(new Object[]{"int", "int"}))), sites[126].call(EVENT_COLLECTOR, "onRecyclerViewScrollToPositionWithOffset($0);}"))));
        rules.add(sites[127].call(sites[128].call(sites[129].call(sites[130].call(sites[131].callConstructor(Builder.class), "recyclerViewFromAndroidXAndroidxRecyclerBindView"), sites[132].callConstructor(MethodInfo.class, "androidx.recyclerview.widget.RecyclerView$Adapter", "onBindViewHolder", ScriptBytecodeAdapter.createList(new Object[]{"androidx.recyclerview.widget.RecyclerView$ViewHolder", "int"}), trueValue)), sites[133].call(EVENT_COLLECTOR, "onRecyclerBindViewHolder($$, getItemId($2));}"))));
        rules.add(sites[134].call(sites[135].call(sites[136].call(sites[137].call(sites[138].callConstructor(Builder.class), "androidxRecyclerBindView2"), sites[139].callConstructor(MethodInfo.class, "androidx.recyclerview.widget.RecyclerView$Adapter", "onBindViewHolder", ScriptBytecodeAdapter.createList(new Object[]{"androidx.recyclerview.widget.RecyclerView$ViewHolder", "int", "java.util.List"}), trueValue)), sites[140].call(EVENT_COLLECTOR, "onRecyclerBindViewHolder($$, getItemId($2));}"))));
        // Same configuration as recyclerSetAdapter (before, matchChild false), written as one
        // nested expression.
        rules.add(sites[141].call(sites[142].call(sites[143].call(sites[144].call(sites[145].call(sites[146].call(sites[147].callConstructor(Builder.class), "androidxRecyclerSetAdapter"), sites[148].callConstructor(MethodInfo.class, "androidx.recyclerview.widget.RecyclerView", "setAdapter", ScriptBytecodeAdapter.createList(new Object[]{"androidx.recyclerview.widget.RecyclerView$Adapter"}))), sites[149].call(EVENT_COLLECTOR, "onSetRecyclerViewAdapter($0);}")), before), falseValue)));
        rules.add(sites[150].call(sites[151].call(sites[152].call(sites[153].call(sites[154].callConstructor(Builder.class), "androidxLayoutManagerScroll"), sites[155].callConstructor(MethodInfo.class, "androidx.recyclerview.widget.RecyclerView$LayoutManager", "scrollToPosition", ScriptBytecodeAdapter.createList(new Object[]{"int"}))), sites[156].call(EVENT_COLLECTOR, "onRecyclerViewScrollToPosition($0);}"))));
        rules.add(sites[157].call(sites[158].call(sites[159].call(sites[160].call(sites[161].callConstructor(Builder.class), "androidxLayoutManagerScrollOffset"), sites[162].callConstructor(MethodInfo.class, "androidx.recyclerview.widget.RecyclerView$LayoutManager", "scrollToPositionWithOffset", ScriptBytecodeAdapter.createList(new Object[]{"int", "int"}))), sites[163].call(EVENT_COLLECTOR, "onRecyclerViewScrollToPositionWithOffset($0);}"))));
        // Passes the receiver and the Configuration argument and keeps the default after position.
        rules.add(sites[164].call(sites[165].call(sites[166].call(sites[167].call(sites[168].callConstructor(Builder.class), "activityConfigurationChanged"), sites[169].callConstructor(MethodInfo.class, "android.app.Activity", "onConfigurationChanged", ScriptBytecodeAdapter.createList(new Object[]{"android.content.res.Configuration"}))), sites[170].call(EVENT_COLLECTOR, "onActivityConfigurationChanged($0, $1);}"))));
        // Paired with the next rule on the same method: this one runs before, with literal false
        // and true as the last two arguments.
        rules.add(sites[171].call(sites[172].call(sites[173].call(sites[174].call(sites[175].call(sites[176].callConstructor(Builder.class), "beforeActivityDispatchTouchEvent"), sites[177].callConstructor(MethodInfo.class, "android.app.Activity", "dispatchTouchEvent", ScriptBytecodeAdapter.createList(new Object[]{"android.view.MotionEvent"}))), before), sites[178].call(EVENT_COLLECTOR, "onActivityDispatchTouchEvent($0, $1, false, true);}"))));
        buildSite = sites[179];
        outerSite = sites[180];
        innerSite = sites[181];
        // Only setName and setMethodInfo are applied here; the position and statement are added on
        // the next lines.
        partial = sites[182].call(sites[183].call(sites[184].callConstructor(Builder.class), "afterActivityDispatchTouchEvent"), sites[185].callConstructor(MethodInfo.class, "android.app.Activity", "dispatchTouchEvent", ScriptBytecodeAdapter.createList(new Object[]{"android.view.MotionEvent"})));
        // INSERT_AFTER, 1, also reused below for the release and getReportManager rules.
        int after = INSERT_AFTER;
        // Sets after first and then the statement. The call passes $_ in place of false and then
        // false in place of true, which sets it apart from the before rule.
        configured = outerSite.call(innerSite.call(partial, after), sites[186].call(EVENT_COLLECTOR, "onActivityDispatchTouchEvent($0, $1, $_, false);}"));
        rules.add(buildSite.call(configured));
        rules.add(sites[187].call(sites[188].call(sites[189].call(sites[190].call(sites[191].call(sites[192].call(sites[193].callConstructor(Builder.class), "viewPagerFromV4ViewpagerSetAdapter"), sites[194].callConstructor(MethodInfo.class, "androidx.viewpager.widget.ViewPager", "setAdapter", ScriptBytecodeAdapter.createList(new Object[]{"androidx.viewpager.widget.PagerAdapter"}))), sites[195].call(EVENT_COLLECTOR, "onSetViewPagerAdapter($0);}")), before), falseValue)));
        rules.add(sites[196].call(sites[197].call(sites[198].call(sites[199].call(sites[200].call(sites[201].call(sites[202].callConstructor(Builder.class), "viewPagerFromAndroidXAndroidxViewpagerSetAdapter"), sites[203].callConstructor(MethodInfo.class, "androidx.viewpager.widget.ViewPager", "setAdapter", ScriptBytecodeAdapter.createList(new Object[]{"androidx.viewpager.widget.PagerAdapter"}))), sites[204].call(EVENT_COLLECTOR, "onSetViewPagerAdapter($0);}")), before), falseValue)));
        buildSite = sites[205];
        outerSite = sites[206];
        // Targets WebChromeClient.onProgressChanged, before, with a statement built from the
        // JS_INJECT prefix. The escaped name string is used only as the rule's name.
        partial = sites[207].call(sites[208].call(sites[209].call(sites[210].callConstructor(Builder.class), "app\u5b9e\u73b0\u4e86OnProgressChanged\u65b9\u6cd5JsProgressChanged"), sites[211].callConstructor(MethodInfo.class, "android.webkit.WebChromeClient", "onProgressChanged", ScriptBytecodeAdapter.createList(new Object[]{"android.webkit.WebView", "int"}))), before);
        configured = outerSite.call(partial, sites[212].call(JS_INJECT, "onProgressChanged($$);}"));
        rules.add(buildSite.call(configured));
        // Passes only $1 of the three arguments.
        rules.add(sites[213].call(sites[214].call(sites[215].call(sites[216].call(sites[217].call(sites[218].callConstructor(Builder.class), "jsPageStart"), sites[219].callConstructor(MethodInfo.class, "android.webkit.WebViewClient", "onPageStarted", ScriptBytecodeAdapter.createList(new Object[]{"android.webkit.WebView", "java.lang.String", "android.graphics.Bitmap"}))), before), sites[220].call(JS_INJECT, "onPageStarted($1);}"))));
        // Same statement as the WebChromeClient rule, for the separate client class in the
        // com.tencent.smtt.sdk package.
        rules.add(sites[221].call(sites[222].call(sites[223].call(sites[224].call(sites[225].call(sites[226].callConstructor(Builder.class), "x5CoreJsProgressChanged"), sites[227].callConstructor(MethodInfo.class, "com.tencent.smtt.sdk.WebChromeClient", "onProgressChanged", ScriptBytecodeAdapter.createList(new Object[]{"com.tencent.smtt.sdk.WebView", "int"}))), before), sites[228].call(JS_INJECT, "onProgressChanged($$);}"))));
        rules.add(sites[229].call(sites[230].call(sites[231].call(sites[232].call(sites[233].call(sites[234].callConstructor(Builder.class), "x5CoreJsPageStart"), sites[235].callConstructor(MethodInfo.class, "com.tencent.smtt.sdk.WebViewClient", "onPageStarted", ScriptBytecodeAdapter.createList(new Object[]{"com.tencent.smtt.sdk.WebView", "java.lang.String", "android.graphics.Bitmap"}))), before), sites[236].call(JS_INJECT, "onPageStarted($1);}"))));
        buildSite = sites[237];
        outerSite = sites[238];
        // An empty createList means a method with no parameters.
        partial = sites[239].call(sites[240].call(sites[241].call(sites[242].callConstructor(Builder.class), "thumbplayerStart"), sites[243].callConstructor(MethodInfo.class, "com.tencent.thumbplayer.api.ITPPlayer", "start", ScriptBytecodeAdapter.createList(new Object[0]))), before);
        // VIDEO_COLLECTOR plus "start($0);}" calls start on the report player instance with the
        // receiver.
        configured = outerSite.call(partial, sites[244].call(VIDEO_COLLECTOR, "start($0);}"));
        rules.add(buildSite.call(configured));
        rules.add(sites[245].call(sites[246].call(sites[247].call(sites[248].call(sites[249].call(sites[250].callConstructor(Builder.class), "thumbplayerPause"), sites[251].callConstructor(MethodInfo.class, "com.tencent.thumbplayer.api.ITPPlayer", "pause", ScriptBytecodeAdapter.createList(new Object[0]))), before), sites[252].call(VIDEO_COLLECTOR, "pause($0);}"))));
        rules.add(sites[253].call(sites[254].call(sites[255].call(sites[256].call(sites[257].call(sites[258].callConstructor(Builder.class), "thumbplayerStop"), sites[259].callConstructor(MethodInfo.class, "com.tencent.thumbplayer.api.ITPPlayer", "stop", ScriptBytecodeAdapter.createList(new Object[0]))), before), sites[260].call(VIDEO_COLLECTOR, "stop($0);}"))));
        // stopAsync reuses the stop($0) call, so both stop paths produce the same collector call.
        rules.add(sites[261].call(sites[262].call(sites[263].call(sites[264].call(sites[265].call(sites[266].callConstructor(Builder.class), "thumbplayerStopasync"), sites[267].callConstructor(MethodInfo.class, "com.tencent.thumbplayer.api.ITPPlayer", "stopAsync", ScriptBytecodeAdapter.createList(new Object[0]))), before), sites[268].call(VIDEO_COLLECTOR, "stop($0);}"))));
        rules.add(sites[269].call(sites[270].call(sites[271].call(sites[272].call(sites[273].call(sites[274].callConstructor(Builder.class), "thumbplayerReset"), sites[275].callConstructor(MethodInfo.class, "com.tencent.thumbplayer.api.ITPPlayer", "reset", ScriptBytecodeAdapter.createList(new Object[0]))), before), sites[276].call(VIDEO_COLLECTOR, "reset($0);}"))));
        // Unlike the other player control rules, release is inserted after the method.
        rules.add(sites[277].call(sites[278].call(sites[279].call(sites[280].call(sites[281].call(sites[282].callConstructor(Builder.class), "thumbplayerRelease"), sites[283].callConstructor(MethodInfo.class, "com.tencent.thumbplayer.api.ITPPlayer", "release", ScriptBytecodeAdapter.createList(new Object[0]))), after), sites[284].call(VIDEO_COLLECTOR, "release($0);}"))));
        rules.add(sites[285].call(sites[286].call(sites[287].call(sites[288].call(sites[289].call(sites[290].callConstructor(Builder.class), "thumbplayerSetPlayerOptionalParam"), sites[291].callConstructor(MethodInfo.class, "com.tencent.thumbplayer.api.ITPPlayer", "setPlayerOptionalParam", ScriptBytecodeAdapter.createList(new Object[]{"com.tencent.thumbplayer.api.TPOptionalParam"}))), before), sites[292].call(VIDEO_COLLECTOR, "setPlayerOptionalParam($0, $1);}"))));
        // Passes $1 to $4 and leaves out the listener itself, $0.
        rules.add(sites[293].call(sites[294].call(sites[295].call(sites[296].call(sites[297].call(sites[298].callConstructor(Builder.class), "thumbplayerOninfo"), sites[299].callConstructor(MethodInfo.class, "com.tencent.thumbplayer.api.ITPPlayerListener$IOnInfoListener", "onInfo", ScriptBytecodeAdapter.createList(new Object[]{"com.tencent.thumbplayer.api.ITPPlayer", "int", "long", "long", "java.lang.Object"}))), before), sites[300].call(VIDEO_COLLECTOR, "onInfo($1,$2,$3,$4);}"))));
        // Passes $1 to $3 of the five parameters.
        rules.add(sites[301].call(sites[302].call(sites[303].call(sites[304].call(sites[305].call(sites[306].callConstructor(Builder.class), "thumbplayerOnerror"), sites[307].callConstructor(MethodInfo.class, "com.tencent.thumbplayer.api.ITPPlayerListener$IOnErrorListener", "onError", ScriptBytecodeAdapter.createList(new Object[]{"com.tencent.thumbplayer.api.ITPPlayer", "int", "int", "long", "long"}))), before), sites[308].call(VIDEO_COLLECTOR, "onError($1,$2,$3);}"))));
        rules.add(sites[309].call(sites[310].call(sites[311].call(sites[312].call(sites[313].call(sites[314].callConstructor(Builder.class), "thumbplayerOncompletion"), sites[315].callConstructor(MethodInfo.class, "com.tencent.thumbplayer.api.ITPPlayerListener$IOnCompletionListener", "onCompletion", ScriptBytecodeAdapter.createList(new Object[]{"com.tencent.thumbplayer.api.ITPPlayer"}))), before), sites[316].call(VIDEO_COLLECTOR, "onCompletion($1);}"))));
        rules.add(sites[317].call(sites[318].call(sites[319].call(sites[320].call(sites[321].call(sites[322].callConstructor(Builder.class), "thumbplayerOnprepared"), sites[323].callConstructor(MethodInfo.class, "com.tencent.thumbplayer.api.ITPPlayerListener$IOnPreparedListener", "onPrepared", ScriptBytecodeAdapter.createList(new Object[]{"com.tencent.thumbplayer.api.ITPPlayer"}))), before), sites[324].call(VIDEO_COLLECTOR, "onPrepared($1);}"))));
        // Inserted after the method so that $_, the value getReportManager returns, can be passed
        // along with the receiver.
        rules.add(sites[325].call(sites[326].call(sites[327].call(sites[328].call(sites[329].call(sites[330].callConstructor(Builder.class), "thumbplayerGetReportManager"), sites[331].callConstructor(MethodInfo.class, "com.tencent.thumbplayer.api.ITPPlayer", "getReportManager", ScriptBytecodeAdapter.createList(new Object[0]))), after), sites[332].call(VIDEO_COLLECTOR, "getReportManager($0,$_);}"))));
        rules.add(sites[333].call(sites[334].call(sites[335].call(sites[336].call(sites[337].call(sites[338].callConstructor(Builder.class), "thumbplayerSetReportInfo"), sites[339].callConstructor(MethodInfo.class, "com.tencent.thumbplayer.api.report.ITPBusinessReportManager", "setReportInfoGetter", ScriptBytecodeAdapter.createList(new Object[]{"com.tencent.thumbplayer.api.report.TPDefaultReportInfo"}))), before), sites[340].call(VIDEO_COLLECTOR, "setReportInfo($0,$1);}"))));
        // The only statement not built from a prefix: a bare assignment with no braces, inserted
        // before isInjectSuccess. The target method is identified by name and an empty parameter
        // list.
        rules.add(sites[341].call(sites[342].call(sites[343].call(sites[344].call(sites[345].call(sites[346].callConstructor(Builder.class), "injectHookSuccess"), sites[347].callConstructor(MethodInfo.class, "com.tencent.qqlive.module.videoreport.inject.InjectHelper", "isInjectSuccess", ScriptBytecodeAdapter.createList(new Object[0]))), before), "sInjectSuccess = true;")));
        // The cast only checks the type; the same list object becomes the static field.
        codeInsertRules = (ArrayList) ScriptBytecodeAdapter.castToType(rules, ArrayList.class);
        } catch (Throwable t) {
            // Any failure while building the rules is rethrown as an initializer error, so
            // CodeInsertRule cannot be used after that in the same class loader.
            throw new ExceptionInInitializerError(t);
        }
    }

    /**
     * Fluent holder of every rule field. The rule constructor reads the fields back by getter
     * name, so renaming a getter breaks construction at run time rather than at compile time.
     */
    public static class Builder implements GroovyObject {
        private String mName;
        private MethodInfo mMethodInfo;
        private int mInsertPosition;
        private String mInsertStatement;
        private boolean mMatchChild;
        private boolean mMatchEmpty;
        private boolean mActive;
        private transient MetaClass metaClass;
        public static transient boolean __$stMC;
        private static SoftReference callSiteArray;
        private static ClassInfo staticClassInfo;

        /**
         * Same defaults as the rule's own fields. The position comes from
         * CodeInsertRule.INSERT_AFTER through this class's site 0, i.e. 1. mMethodInfo is left
         * null.
         */
        public Builder() throws Throwable {
            CallSite[] callSiteArray = $getCallSiteArray();
            this.mName = "undefine";
            this.mInsertPosition = DefaultTypeTransformation.intUnbox(callSiteArray[0].callGetProperty(CodeInsertRule.class));
            this.mInsertStatement = "";
            this.mMatchChild = true;
            this.mMatchEmpty = false;
            this.mActive = true;
            this.metaClass = $getStaticMetaClass();
        }

        /**
         * Site 1 calls the CodeInsertRule(Builder) constructor with this Builder. Each call
         * creates a new rule, and later changes to the Builder do not affect rules already built.
         */
        public CodeInsertRule build() throws Throwable {
            return (CodeInsertRule) ScriptBytecodeAdapter.castToType($getCallSiteArray()[1].callConstructor(CodeInsertRule.class, this), CodeInsertRule.class);
        }

        /**
         * Named getActive, not isActive, because the rule constructor looks it up by that name at
         * site 7.
         */
        public boolean getActive() {
            $getCallSiteArray();
            return this.mActive;
        }

        public int getInsertPosition() {
            $getCallSiteArray();
            return this.mInsertPosition;
        }

        public String getInsertStatement() {
            $getCallSiteArray();
            return this.mInsertStatement;
        }

        /**
         * Like getMatchEmpty, this getter name is what the rule constructor's call sites 5 and 6
         * look up.
         */
        public boolean getMatchChild() {
            $getCallSiteArray();
            return this.mMatchChild;
        }

        public boolean getMatchEmpty() {
            $getCallSiteArray();
            return this.mMatchEmpty;
        }

        /**
         * May return null if setMethodInfo was never called; the rule constructor then stores
         * null.
         */
        public MethodInfo getMethodInfo() {
            $getCallSiteArray();
            return this.mMethodInfo;
        }

        public String getName() {
            $getCallSiteArray();
            return this.mName;
        }

        /**
         * Every setter returns this, which lets the static initializer nest the calls directly.
         * The last value set wins.
         */
        public Builder setActive(boolean active) {
            $getCallSiteArray();
            this.mActive = active;
            return this;
        }

        /**
         * No range check; the static initializer passes only 0 or 1.
         */
        public Builder setInsertPosition(int position) {
            $getCallSiteArray();
            this.mInsertPosition = position;
            return this;
        }

        public Builder setInsertStatement(String statement) {
            $getCallSiteArray();
            this.mInsertStatement = statement;
            return this;
        }

        public Builder setMatchChild(boolean match) {
            $getCallSiteArray();
            this.mMatchChild = match;
            return this;
        }

        public Builder setMatchEmpty(boolean match) {
            $getCallSiteArray();
            this.mMatchEmpty = match;
            return this;
        }

        public Builder setMethodInfo(MethodInfo methodInfo) {
            $getCallSiteArray();
            this.mMethodInfo = methodInfo;
            return this;
        }

        public Builder setName(String name) {
            $getCallSiteArray();
            this.mName = name;
            return this;
        }

        /**
         * Same metaclass lookup as the outer class, with its own cached ClassInfo for Builder.
         */
        protected MetaClass $getStaticMetaClass() {
            if (this.getClass() != CodeInsertRule.Builder.class) {
                return ScriptBytecodeAdapter.initMetaClass(this);
            } else {
                ClassInfo info = staticClassInfo;
                if (info == null) {
                    info = ClassInfo.getClassInfo(this.getClass());
                    staticClassInfo = info;
                }

                return info.getMetaClass();
            }
        }

        /**
         * Lazily rebuilds a null metaclass so that the dynamic methods below always have one.
         */
        public MetaClass getMetaClass() {
            MetaClass current = this.metaClass;
            if (current != null) {
                return current;
            } else {
                this.metaClass = this.$getStaticMetaClass();
                return this.metaClass;
            }
        }

        /**
         * Property reads, method calls and property writes by name all go through the current
         * metaclass.
         */
        public Object getProperty(String property) {
            return this.getMetaClass().getProperty(this, property);
        }

        public Object invokeMethod(String name, Object args) {
            return this.getMetaClass().invokeMethod(this, name, args);
        }

        public void setMetaClass(MetaClass metaClass) {
            this.metaClass = metaClass;
        }

        public void setProperty(String property, Object newValue) {
            this.getMetaClass().setProperty(this, property, newValue);
        }

        /**
         * Builder keeps a separate, much smaller site array, with just two names, under its own
         * soft reference.
         */
        private static CallSite[] $getCallSiteArray() {
            CallSiteArray array;
            if (callSiteArray == null || (array = (CallSiteArray) callSiteArray.get()) == null) {
                array = $createCallSiteArray();
                callSiteArray = new SoftReference(array);
            }

            return array.array;
        }

        /**
         * Size 2 covers index 0 (INSERT_AFTER) and index 1 (the rule constructor).
         */
        private static CallSiteArray $createCallSiteArray() {
            String[] names = new String[2];
            $createCallSiteArray_1(names);
            return new CallSiteArray(Builder.class, names);
        }

        /**
         * A property missing on a Builder is read as a static property of CodeInsertRule, so code
         * on a Builder can read names such as INSERT_BEFORE.
         */
        public Object propertyMissing(String property) throws Throwable {
            $getCallSiteArray();
            return ScriptBytecodeAdapter.getProperty(Builder.class, CodeInsertRule.class, ShortTypeHandling.castToString(new GStringImpl(new Object[]{property}, new String[]{"", ""})));
        }

        /**
         * Writes to missing properties go to CodeInsertRule's static property of that name; the
         * null receiver marks a static access.
         */
        public void propertyMissing(String property, Object newValue) throws Throwable {
            $getCallSiteArray();
            ScriptBytecodeAdapter.setProperty(newValue, null, CodeInsertRule.class, ShortTypeHandling.castToString(new GStringImpl(new Object[]{property}, new String[]{"", ""})));
        }

        /**
         * A missing method call is forwarded as a static call on CodeInsertRule with the single
         * argument unpacked by despreadList. A name with no matching static method fails there.
         */
        public Object methodMissing(String property, Object newValue) throws Throwable {
            $getCallSiteArray();
            return ScriptBytecodeAdapter.invokeMethodN(Builder.class, CodeInsertRule.class, ShortTypeHandling.castToString(new GStringImpl(new Object[]{property}, new String[]{"", ""})), ScriptBytecodeAdapter.despreadList(new Object[0], new Object[]{newValue}, new int[]{0}));
        }

        /**
         * Static form of the forwarding above, used when the missing property is reached through
         * the Builder class rather than an instance.
         */
        public static Object $static_propertyMissing(String property) throws Throwable {
            $getCallSiteArray();
            return ScriptBytecodeAdapter.getProperty(Builder.class, CodeInsertRule.class, ShortTypeHandling.castToString(new GStringImpl(new Object[]{property}, new String[]{"", ""})));
        }

        public static void $static_propertyMissing(String property, Object newValue) throws Throwable {
            $getCallSiteArray();
            ScriptBytecodeAdapter.setProperty(newValue, null, CodeInsertRule.class, ShortTypeHandling.castToString(new GStringImpl(new Object[]{property}, new String[]{"", ""})));
        }

        public static Object $static_methodMissing(String property, Object newValue) throws Throwable {
            $getCallSiteArray();
            return ScriptBytecodeAdapter.invokeMethodN(Builder.class, CodeInsertRule.class, ShortTypeHandling.castToString(new GStringImpl(new Object[]{property}, new String[]{"", ""})), ScriptBytecodeAdapter.despreadList(new Object[0], new Object[]{newValue}, new int[]{0}));
        }

        /**
         * Index 0 is read as a property of CodeInsertRule for the default position; index 1 is the
         * constructor marker used by build.
         */
        private static void $createCallSiteArray_1(String[] names) {
            names[0] = "INSERT_AFTER";
            names[1] = "<$constructor$>";
        }
    }
}
