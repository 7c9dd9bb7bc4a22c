/*
 * Reports CPU ABI facts from Build and checks for two qemu files.
 */
package fusion.mj.communal.env;

import android.os.Build;

import java.io.File;

/**
 * 设备 CPU 架构相关的检测
 */
public class AbiUtil {

    /**
     * 64 或 32，表示设备支持的最高位数
     */
    public static int getAbiType() {
        // Before Lollipop there is no 64-bit ABI list, so such devices count as 32.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return 32;
        }
        return Build.SUPPORTED_64_BIT_ABIS.length > 0 ? 64 : 32;
    }

    /**
     * 支持的架构中有 x86（模拟器多为 x86）
     */
    public static boolean isX86() {
        for (String abi : supportedAbis()) {
            // Entries are null-checked, and prefix matching counts x86_64 as x86 too.
            if (abi != null && abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 支持的架构，优先的在前
     */
    public static String[] supportedAbis() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI, Build.CPU_ABI2};
    }

    /**
     * 是否有模拟器的 qemu 程序
     */
    public static boolean hasBin() {
        // Only the existence of the files is checked; either one is enough.
        return new File("/system/bin/qemu-props").exists() || new File("/system/bin/qemud").exists();
    }
}
