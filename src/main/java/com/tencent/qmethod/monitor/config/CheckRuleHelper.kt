/*
 * Holds a fixed table of the handling strategies each monitored api key supports, grouped by
 * module, and turns it into lists of allowed choices. The table is filled once when the object
 * initialises and is only read after that. getSupportStrategy looks up a module and api pair and
 * puts "normal" in front of whatever strategies are registered for it. getSupportGeneralStrategy
 * builds on that list to pick which combined GeneralRule values apply. Its rules pair a back
 * behaviour with a front behaviour.
 */
package com.tencent.qmethod.monitor.config

object CheckRuleHelper {

    /**
     * Outer key is the module name and inner key is the api key. The same api key can sit under
     * several modules, as the CR#QUERY_CON keys do under "sms", "mediaFile" and "contact", so a
     * lookup must always name the module. Lists hold plain strategy strings such as "ban",
     * "cache_only", "memory" and "storage", never "normal" except for PROP#GETALL.
     */
    private val supportedStrategy: MutableMap<String, MutableMap<String, List<String>>> = mutableMapOf()

    /**
     * Object initialisation runs once and before any public method can read the map, so callers
     * never see a partly filled table.
     */
    init {
        updateSupportStrategy()
    }

    /**
     * Every line here assigns a whole inner map to its module key. Running it again would replace
     * those entries, not merge into them. In the shown code it is called only from init.
     */
    private fun updateSupportStrategy() {
        supportedStrategy["recorder"] = mutableMapOf(
            "MR#STRT" to listOf("ban"),
            "AR#STRT_REC" to listOf("ban"),
            "AR#STRT_REC#M" to listOf("ban"),
            "MR#SET_AUD_SRC#I" to listOf("ban")
        )
        // These three CR#QUERY_CON keys repeat, with the same lists, under "mediaFile" and
        // "contact". Changing a list here does not change the others.
        supportedStrategy["sms"] = mutableMapOf(
            "SM#SE_TX_MESS#SSSPP" to listOf("ban"),
            "SM#SE_TX_MESS#SSSPPL" to listOf("ban"),
            "CR#QUERY_CON#U[SBC" to listOf("ban", "cache_only", "memory"),
            "CR#QUERY_CON#U[SS[SSC" to listOf("ban", "cache_only", "memory"),
            "CR#QUERY_CON#U[SS[SS" to listOf("ban", "cache_only", "memory")
        )
        supportedStrategy["mediaFile"] = mutableMapOf(
            "CR#QUERY_CON#U[SBC" to listOf("ban", "cache_only", "memory"),
            "CR#QUERY_CON#U[SS[SSC" to listOf("ban", "cache_only", "memory"),
            "CR#QUERY_CON#U[SS[SS" to listOf("ban", "cache_only", "memory"),
            "FO#STW" to listOf("ban"),
            "CR#REG" to listOf("ban")
        )
        supportedStrategy["camera"] = mutableMapOf(
            "CAMM#OPN_CAM#SCH" to listOf("ban"),
            "CAMM#OPN_CAM#SES" to listOf("ban"),
            "CAM#OPN" to listOf("ban"),
            "CAM#OPN#I" to listOf("ban"),
            "MR#SET_VID_SRC#I" to listOf("ban"),
            "CAM#TAKE_PIC#SPP" to listOf("ban"),
            "CAM#TAKE_PIC#SPPP" to listOf("ban"),
            "CAMDVC#CCR#I" to listOf("ban"),
            "CAMDVC#CCR#IS" to listOf("ban"),
            "CAMCS#SRR#CCH" to listOf("ban")
        )
        supportedStrategy["clipboard"] = mutableMapOf(
            "CM#SET_PRI_CLIP#C" to listOf("ban"),
            "CM#CL_PRI_CLIP" to listOf("ban"),
            "CM#G_PRI_DESC" to listOf("ban"),
            "CM#G_PRI_CLIP_DESC" to listOf("ban"),
            "CM#HAS_PRI_CLIP" to listOf("ban"),
            "CM#G_TXT" to listOf("ban"),
            "CM#SET_TXT" to listOf("ban"),
            "CM#HAS_TXT" to listOf("ban"),
            "CM#AD_CLIP_LIS" to listOf("ban"),
            "CM#REM_CLIP_LIS" to listOf("ban")
        )
        supportedStrategy["contact"] = mutableMapOf(
            "CR#QUERY_CON#U[SBC" to listOf("ban", "cache_only", "memory"),
            "CR#QUERY_CON#U[SS[SSC" to listOf("ban", "cache_only", "memory"),
            "CR#QUERY_CON#U[SS[SS" to listOf("ban", "cache_only", "memory")
        )
        // Most keys in this module allow all four strategies. PROP#GETALL lists "normal" itself,
        // so getSupportStrategy returns ["normal", "ban", "normal"] for it. The duplicate has no
        // effect on the contains checks in getSupportGeneralStrategy.
        supportedStrategy["device"] = mutableMapOf(
            "TM#G_DID" to listOf("ban", "cache_only", "memory", "storage"),
            "TM#G_DID#I" to listOf("ban", "cache_only", "memory", "storage"),
            "TM#G_IM" to listOf("ban", "cache_only", "memory", "storage"),
            "TM#G_IM#I" to listOf("ban", "cache_only", "memory", "storage"),
            "TM#G_LI_NUM" to listOf("ban", "cache_only", "memory", "storage"),
            "TM#G_SIM_SE_NUM" to listOf("ban", "cache_only", "memory", "storage"),
            "TM#G_SID" to listOf("ban", "cache_only", "memory", "storage"),
            "TM#G_SID_I" to listOf("ban", "cache_only", "memory", "storage"),
            "TM#G_SIM_OP" to listOf("ban", "cache_only", "memory", "storage"),
            "TM#G_NWK_OP" to listOf("ban", "cache_only", "memory", "storage"),
            "SE#G_AID" to listOf("ban", "cache_only", "memory", "storage"),
            "TM#G_MID" to listOf("ban", "cache_only", "memory", "storage"),
            "TM#G_MID#I" to listOf("ban", "cache_only", "memory", "storage"),
            "BU#MODEL" to listOf("ban", "cache_only", "memory", "storage"),
            "BU#SER" to listOf("ban", "cache_only", "memory", "storage"),
            "OAID#OPPO" to listOf("ban", "cache_only", "memory", "storage"),
            "OAID#XIAOMI" to listOf("ban", "cache_only", "memory", "storage"),
            "OAID#VIVO" to listOf("ban", "cache_only", "memory", "storage"),
            "OAID#HUAWEI" to listOf("ban", "cache_only", "memory", "storage"),
            "OAID#HONOR" to listOf("ban", "cache_only", "memory", "storage"),
            "UU#GUID" to listOf("ban", "cache_only", "memory", "storage"),
            "TM#G_UICC_INFO" to listOf("ban", "cache_only", "memory"),
            "PROP#GETALL" to listOf("ban", "normal")
        )
        // Keys that only allow "ban" end up with three general rules. Keys that allow ban,
        // cache_only and memory end up with nine.
        supportedStrategy["sensor"] = mutableMapOf(
            "SM#G_S" to listOf("ban", "cache_only", "memory"),
            "SM#G_SL#I" to listOf("ban", "cache_only", "memory"),
            "SM#G_DSL#I" to listOf("ban", "cache_only", "memory"),
            "SM#G_DS#I" to listOf("ban", "cache_only", "memory"),
            "SM#G_DS#IB" to listOf("ban", "cache_only", "memory"),
            "SM#RL#SI" to listOf("ban"),
            "SM#RL#SII" to listOf("ban"),
            "SM#RL#SSI" to listOf("ban"),
            "SM#RL#SSII" to listOf("ban"),
            "SM#RL#SSIH" to listOf("ban"),
            "SM#RL#SSIIH" to listOf("ban"),
            "SM#RTL#TS" to listOf("ban"),
            "SM#RDSC#D" to listOf("ban"),
            "SM#RDSC#DH" to listOf("ban"),
            "OEL#EN#" to listOf("ban")
        )
        supportedStrategy["appinfo"] = mutableMapOf(
            "CON#RR" to listOf("ban"),
            "PM#G_IN_PKGS" to listOf("ban", "cache_only", "memory"),
            "PM#G_IN_APPS" to listOf("ban", "cache_only", "memory"),
            "PM#QUERY_INT_ACT" to listOf("ban"),
            "PM#QUERY_INT_SERV" to listOf("ban"),
            "PM#G_PKG_INFO_N" to listOf("ban"),
            "PM#G_PKG_INFO_VP" to listOf("ban"),
            "PM#G_LAU_INT_FOR_PKG" to listOf("ban", "cache_only", "memory"),
            "AM#G_RN_A_PC" to listOf("ban", "cache_only", "memory"),
            "AM#G_RN_TA" to listOf("ban", "cache_only", "memory")
        )
        supportedStrategy["location"] = mutableMapOf(
            "WM#G_CON_INFO" to listOf("ban", "cache_only", "memory", "storage"),
            "LM#G_LAST_KL" to listOf("ban", "cache_only", "memory"),
            "LM#REQ_LOC_UP#SLFL" to listOf("ban"),
            "LM#REQ_LOC_UP#SLFLL" to listOf("ban"),
            "LM#REQ_LOC_UP#LFCLL" to listOf("ban"),
            "LM#REQ_LOC_UP#SLFP" to listOf("ban"),
            "LM#REQ_LOC_UP#LFCP" to listOf("ban"),
            "LM#REQ_SIN_UP#SLL" to listOf("ban"),
            "LM#REQ_SIN_UP#CLL" to listOf("ban"),
            "LM#REQ_SIN_UP#SP" to listOf("ban"),
            "LM#REQ_SIN_UP#CP" to listOf("ban"),
            "TM#G_CELL_LOC" to listOf("ban", "cache_only", "memory"),
            "TM#G_ALL_CI" to listOf("ban", "cache_only", "memory"),
            "TM#REQ_CELL_UP#EC" to listOf("ban"),
            "TM#REQ_NW_SC#REC" to listOf("ban", "cache_only", "memory"),
            "BLS#STRT_SC#S" to listOf("ban"),
            "BLS#STRT_SC#LSS" to listOf("ban"),
            "BLS#STRT_SC#LSP" to listOf("ban"),
            "BA#STRT_DIS_COV" to listOf("ban"),
            "BA#STRT_LE_SC#L" to listOf("ban"),
            "BA#STRT_LE_SC#UL" to listOf("ban"),
            "TM#G_SER_STATE" to listOf("ban", "cache_only", "memory"),
            "TM#LIS#PI" to listOf("ban"),
            "GCL#G_CID" to listOf("ban", "cache_only", "memory", "storage"),
            "CCL#G_BASE_STAT_ID" to listOf("ban", "cache_only", "memory", "storage"),
            "CIT#G_CID" to listOf("ban", "cache_only", "memory", "storage"),
            "CIW#G_CID" to listOf("ban", "cache_only", "memory", "storage"),
            "CIL#G_CI" to listOf("ban", "cache_only", "memory", "storage"),
            "LM#RE_UP#L" to listOf("ban"),
            "LM#RE_UP#P" to listOf("ban"),
            "LP#REQ_NET" to listOf("ban"),
            "LP#REQ_SAT" to listOf("ban"),
            "LP#REQ_CELL" to listOf("ban"),
            "LOC#G_ACC" to listOf("ban", "cache_only", "memory"),
            "LOC#GET_LAT" to listOf("ban", "cache_only", "memory"),
            "LOC#GET_LONG" to listOf("ban", "cache_only", "memory"),
            "LM#AD_GPS_LIS" to listOf("ban")
        )
        // Several keys here allow "storage", which unlocks the storage-based general rules in
        // getSupportGeneralStrategy.
        supportedStrategy["network"] = mutableMapOf(
            "NI#G_NET_INT" to listOf("ban", "cache_only", "memory"),
            "WI#G_MA_ADDR" to listOf("ban", "cache_only", "memory", "storage"),
            "NI#G_HW_ADDR" to listOf("ban", "cache_only", "memory", "storage"),
            "NI#G_INET_ADDR" to listOf("ban"),
            "NI#G_IF_ADDR" to listOf("ban"),
            "WI#G_SSID" to listOf("ban", "cache_only", "memory", "storage"),
            "WI#G_BSSID" to listOf("ban", "cache_only", "memory", "storage"),
            "WI#G_IP_ADDR" to listOf("ban", "cache_only", "memory", "storage"),
            "WM#STRT_SC" to listOf("ban"),
            "WM#G_SC_RES" to listOf("ban", "cache_only", "memory", "storage"),
            "TM#G_NET_TYPE" to listOf("ban", "cache_only", "memory"),
            "TM#G_NET_TYPE#I" to listOf("ban", "cache_only", "memory"),
            "TM#G_DA_NET_TYPE#I" to listOf("ban", "cache_only", "memory"),
            "TM#G_DA_NET_TYPE" to listOf("ban", "cache_only", "memory"),
            "NI#G_TYPE" to listOf("ban", "cache_only", "memory"),
            "NI#G_SUB_TYPE" to listOf("ban", "cache_only", "memory"),
            "NI#G_TY_NAME" to listOf("ban", "cache_only", "memory"),
            "NC#HAS_TRANS" to listOf("ban", "cache_only", "memory"),
            "BA#G_ADDR" to listOf("ban", "cache_only", "memory"),
            "BA#G_BTNAME" to listOf("ban", "cache_only", "memory", "storage"),
            "WM#G_CON_NET" to listOf("ban", "cache_only", "memory"),
            "WM#G_D_INFO" to listOf("ban", "cache_only", "memory"),
            "NI#GET_EXT_INFO" to listOf("ban", "cache_only", "memory", "storage"),
            "WI#TO_STR" to listOf("ban", "cache_only", "memory", "storage"),
            "IA#GET_H_A" to listOf("ban", "cache_only", "memory"),
            "CM#G_ACT_NET_INFO" to listOf("ban", "cache_only", "memory")
        )
        // The empty list makes getSupportStrategy return just ["normal"], which is the same result
        // as an unregistered api.
        supportedStrategy["permission"] = mutableMapOf(
            "ACT#REQ_PER#SI" to listOf()
        )
        supportedStrategy["runtime"] = mutableMapOf(
            "R#IP" to listOf("ban", "cache_only", "memory"),
            "R#P_A" to listOf("ban", "cache_only", "memory"),
            "R#P_M" to listOf("ban", "cache_only", "memory"),
            "R#PM" to listOf("ban", "cache_only", "memory"),
            "R#P_S" to listOf("ban", "cache_only", "memory")
        )
    }

    /**
     * Returns the general rules allowed for one module and api pair, and the order of checks below
     * fixes the order of the list. Worked example: device "TM#G_DID" allows ban, cache_only,
     * memory and storage. That gives 12 rules: BACK_NORMAL_AND_FRONT_NORMAL, then the two ban
     * rules, then three storage rules, then three memory rules, then three cache_only rules. An
     * unknown pair gives only BACK_NORMAL_AND_FRONT_NORMAL.
     */
    fun getSupportGeneralStrategy(module: String, api: String): List<GeneralRule> {
        // This list always contains "normal", so only the other strategies below decide which
        // extra rules are added.
        val supportStrategy = getSupportStrategy(module, api)
        // The all-normal rule is always first and always present, even for unregistered or empty
        // entries.
        val list: MutableList<GeneralRule> = mutableListOf(GeneralRule.BACK_NORMAL_AND_FRONT_NORMAL)
        // "ban" alone adds two rules. A ban-only api such as camera "CAM#OPN" ends with three
        // rules in total.
        if (supportStrategy.contains("ban")) {
            list.add(GeneralRule.BACK_BAN_AND_FRONT_BAN)
            list.add(GeneralRule.BACK_BAN_AND_FRONT_NORMAL)
        }
        // Storage rules are added only with "storage". Their ban and cache_only variants also need
        // those strategies, so ["normal", "storage"] alone would add just
        // BACK_STORAGE_AND_FRONT_STORAGE.
        if (supportStrategy.contains("storage")) {
            list.add(GeneralRule.BACK_STORAGE_AND_FRONT_STORAGE)
            if (supportStrategy.contains("ban")) {
                list.add(GeneralRule.BACK_BAN_AND_FRONT_STORAGE)
            }
            if (supportStrategy.contains("cache_only")) {
                list.add(GeneralRule.BACK_CACHE_ONLY_AND_FRONT_STORAGE)
            }
        }
        // Cache rules need "memory". The front-cache variant with a back ban also needs "ban".
        if (supportStrategy.contains("memory")) {
            list.add(GeneralRule.BACK_CACHE_AND_FRONT_CACHE)
            list.add(GeneralRule.BACK_CACHE_AND_FRONT_NORMAL)
            if (supportStrategy.contains("ban")) {
                list.add(GeneralRule.BACK_BAN_AND_FRONT_CACHE)
            }
        }
        // "cache_only" adds two rules by itself. BACK_CACHE_ONLY_AND_FRONT_CACHE is added only
        // when "memory" is also allowed. Example: sensor "SM#G_S" (ban, cache_only, memory)
        // reaches this point with six rules and leaves with nine.
        if (supportStrategy.contains("cache_only")) {
            list.add(GeneralRule.BACK_CACHE_ONLY_AND_FRONT_NORMAL)
            list.add(GeneralRule.BACK_CACHE_ONLY_AND_FRONT_CACHE_ONLY)
            if (supportStrategy.contains("memory")) {
                list.add(GeneralRule.BACK_CACHE_ONLY_AND_FRONT_CACHE)
            }
        }
        return list
    }

    /**
     * "normal" is always supported; the strategies registered for the api follow it.
     */
    fun getSupportStrategy(module: String, api: String): List<String> {
        // A missing module and a missing api inside a known module both give null here.
        val supportedList = supportedStrategy[module]?.get(api)
        // A fresh list is built each call, so callers can change the result without touching the
        // stored table. "normal" is placed first, and duplicates in the stored list are kept as
        // they are.
        if (supportedList != null) {
            val list = mutableListOf<String>()
            list.add("normal")
            list.addAll(supportedList)
            return list
        }
        // Unregistered pairs fall back to plain "normal" handling only.
        return listOf("normal")
    }
}
