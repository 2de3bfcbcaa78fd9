/*
 * An empty singleton object in the riskcheck package, with no members.
 */
package com.xx.reader.utils.riskcheck

object RiskCheckConstant
