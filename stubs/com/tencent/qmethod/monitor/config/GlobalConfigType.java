// Stand-in for the privacy monitor (com.tencent.qmethod monitor, no registry serves it): rules that apply to every watched api.
package com.tencent.qmethod.monitor.config;

public enum GlobalConfigType {
    BAN_NORMAL_NORMAL
}
