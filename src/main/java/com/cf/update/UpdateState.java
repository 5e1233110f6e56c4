/*
 * Process-wide; UpdateChecker.showUpdateDialog sets it to true each time it opens the dialog.
 */
package com.cf.update;

/**
 * 升级提示的状态：本次运行中是否已经弹出过升级对话框。
 */
public class UpdateState {
    public static boolean dialogShown = false;
}
