package com.solsatra.android.installer.utils;

/**
 * One step of an install, as TaskState lists them.
 */
class InstallTask {
}
