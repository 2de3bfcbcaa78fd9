// Stand-in for the privacy monitor's core (com.tencent.qmethod pandoraex, no registry serves it): one report of a watched call.
package com.tencent.qmethod.pandoraex.core.data;

public class ReportItem {
}
