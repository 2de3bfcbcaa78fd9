/*
 * Identifies a module by its name together with its package-name set. equals needs both to match,
 * and hashCode sums both hashes so equal instances always hash alike.
 */
package com.ixlefen.component.crashtracker.entity

internal class ModuleInfo(val pkgname: Set<String>, val moduleName: String) {
    override fun equals(other: Any?): Boolean {
        return if (other !is ModuleInfo) false else moduleName == other.moduleName && pkgname == other.pkgname
    }

    override fun hashCode(): Int {
        return moduleName.hashCode() + pkgname.hashCode()
    }
}
