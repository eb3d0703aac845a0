/*
 * Holds two package-name strings as compile-time constants, which are inlined into users.
 */
package jp.co.velralio.advop.remotesupport.common;

public interface Constants {

    String PAKCAGE_NAME_LEGACYUI = "jp.co.velralio.advop.legacy";

    String PAKCAGE_NAME_LEGACYUI_SYS = "jp.co.velralio.advop.systemlegacy";
}
