/*
 * Finds and instantiates the one channel module, an implementation of CommonInterface. getModule
 * first fills moduleNames: it reads the manifest meta-data named "<key>_userimp", with key from
 * FusionCommonSdk.getKey(), and if that is empty scans the app's dex for a channel class.
 * createModule then loads the class by name, builds it through its no-argument constructor by
 * reflection and stores the name on it. The result is cached, so later calls return the same
 * object; failures are logged or printed and give null instead of an exception.
 */
package fusion.mj.means.module;

import android.content.Context;
import android.text.TextUtils;

import dalvik.system.DexFile;

import fusion.mj.communal.utils.various.FLogger;
import fusion.mj.communal.utils.various.ManifestUtil;
import fusion.mj.means.proxy.FusionCommonSdk;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
* @Description: 动态模块加载器 ,加载后的类 需要实现@{@link ModuleIdentity}接口
*/
public class ModuleLoader {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built loader.
     */
    private static volatile ModuleLoader instance = null;

    /**
     * Maps module type to class name; only ModuleType.CHANNEL is ever stored, and while the map is
     * empty getModule repeats the name lookup on each call.
     */
    private Map<Integer, String> moduleNames = new HashMap<>();

    /**
     * Stays null while creation fails, so the next getModule call tries again.
     */
    CommonInterface module;

    private ModuleLoader() {

    }

    public static ModuleLoader getInstance() {
        if (instance == null) {
            synchronized (ModuleLoader.class) {
                if (instance == null) {
                    instance = new ModuleLoader();
                }
            }
        }
        return instance;
    }

    private boolean isTypeSupported(int typeCode) {
        return moduleNames.containsKey(typeCode);
    }

    /**
     * @param typeCode
     * @param <T>
     *     创建Module
     */
    private <T extends ModuleIdentity> Object createModule(int typeCode) {
        T module = null;
        try {
            // A type with no recorded name returns null before any reflection is attempted.
            if (!isTypeSupported(typeCode)) {
                FLogger.e("f_sdk", "The config of the naf is not support module typeCode:" + typeCode);
                return null;
            }
            String name = getModuleClassName(typeCode);
            // TextUtils.isEmpty treats null and "" alike, so both end here.
            if (TextUtils.isEmpty(name)) {
                FLogger.e("f_sdk", "the module type is exist ,but the name is not find in list");
                return null;
            }

            Class<?> cls = Class.forName(name);
            Constructor<?> constructor = cls.getDeclaredConstructor();
            // setAccessible lets a private no-argument constructor be used; a class without one
            // throws NoSuchMethodException, caught below and turned into null.
            constructor.setAccessible(true);
            module = (T) constructor.newInstance();
            module.setModuleName(name);
            return module;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String findChannelClassName(Context context) {
        List<String> classNameList = new ArrayList<>();
        try {
            DexFile df = new DexFile(context.getPackageCodePath());
            for (Enumeration<String> iter = df.entries(); iter.hasMoreElements();) {
                String className = iter.nextElement();
                // Keeps class names containing one of three channel package fragments, skipping
                // nested classes (names with "$") and BuildConfig.
                if ((className.contains("fusion.sdk.channel.")
                        || className.contains("naf.sdk.channel.")
                        || className.contains("com.bqiyou.sdk.channel."))&&!className.contains("$")&&!className.contains("BuildConfig")) {
                    classNameList.add(className);
                }
            }
            df.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Candidates are tried in dex enumeration order and the first match wins; only the direct
        // superclass is checked, so a class two levels below PolymerChannelSdk is not found.
        for (String className : classNameList){
            try {
                Class<?> superclass = Class.forName(className).getSuperclass();
                if(superclass!=null&&superclass.getName().contains(".PolymerChannelSdk")){
                    return className;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        // An empty string means no channel class was found; loadModuleName treats it like a
        // missing manifest entry.
        return "";
    }

    /**
     * @param typeCode
     *     根据 typeCode获取 Module 名字
     */
    private String getModuleClassName(int typeCode) {
        if (moduleNames.containsKey(typeCode)) {
            return moduleNames.get(typeCode);
        }
        return null;
    }

    public CommonInterface getModule(Context context) {
        // The lookup runs only while no name is stored, so a successful lookup happens once per
        // process.
        if (moduleNames.isEmpty()) {
            loadModuleName(context);
        }
        if(module==null){
            // The loaded class must implement CommonInterface; otherwise this cast throws
            // ClassCastException to the caller, outside createModule's try.
            module = (CommonInterface) getInstance().createModule(ModuleType.CHANNEL);
        }
        return module;
    }

    private void loadModuleName(Context context) {
        // With getKey() returning "fusion", the meta-data name read is "fusion_userimp".
        String moduleName = ManifestUtil.getMetaString(context,
                String.format(Locale.CHINA,"%s_userimp", FusionCommonSdk.getKey()));

        //当Manifest没有渠道注册的时候，使用DexFile的方法进行处理
        if(TextUtils.isEmpty(moduleName)){
            moduleName = findChannelClassName(context);
        }

        //Manifest未注册且未自动找到渠道类，视为失败
        if(!TextUtils.isEmpty(moduleName)){
            moduleNames.put(ModuleType.CHANNEL, moduleName);
            FLogger.d("f_sdk", "Cur Supported Module type: " + ModuleType.CHANNEL + ", name:" + moduleName);
        } else {
            FLogger.w("f_sdk", "meta userimp has not declare in manifest ? ");
        }
    }
}
