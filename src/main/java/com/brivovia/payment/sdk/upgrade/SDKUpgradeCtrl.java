/*
 * Moves a newer SDK folder, staged under the app's files directory, into the live SDK location.
 * The constructor derives every path from the activity's files directory. checkUpgrade reads the
 * version from each folder's entry.xml through DexLoader, may raise CommonVars.SDK_VERSION, swaps
 * the folders by renaming, and then deletes the staging tree through deleteFileTree in its finally
 * block. The static upgradeChecked flag is shared by all instances, so once one call sets it,
 * later calls in the process return at once.
 */
package com.brivovia.payment.sdk.upgrade;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.brivovia.apmsdk.common.CommonVars;
import com.brivovia.apmsdk.common.utils.VersionUtil;
import com.brivovia.payment.sdk.dex.DexLoader;

import java.io.File;

/**
 * 判断SDK的版本，然后进行升级替换
 */
public class SDKUpgradeCtrl {

    private static final String tag = "SDKUpgradeCtrl";

    private static final String UCPAY_FOLDER_NAME = "ucpaysdk";
    private static final String TEMP_FOLDER_NAME = "temp";
    //assets中的jar升级使用的相关字段
    public static final String ASSETS_UCPAYSDK = "UCPaySDK";
    public static final String JAR_FOLDER_NAME = "jars";
    public static final String ENTRY_XML = "entry.xml";

    //升级检查只需要检查一次
    private static boolean upgradeChecked = false;

    private final String tempDir;//临时根目录的路径
    //临时文件夹
    private final String tempSdkDir;//临时文件夹所在的路径
    private final String tempEntryXmlPath;//临时文件夹中的entryXml的路径

    //正常目录文件夹
    private final String sdkDir;//当前使用的sdk的目录
    private final String entryXmlPath;//当前使用的sdk目录中的entryXmlPath

    /**
     * 初始化硬编码的必要文件路径
     *
     * @param activity
     */
    public SDKUpgradeCtrl(Activity activity) {

        //活动中的存储数据的路径
        String tempActivityDir = activity.getFilesDir() + File.separator + UCPAY_FOLDER_NAME;
        // Staging root, files/ucpaysdk/temp. The whole tree under it is deleted after every
        // checkUpgrade call.
        this.tempDir = tempActivityDir + File.separator + TEMP_FOLDER_NAME;

        this.tempSdkDir = tempDir + File.separator + ASSETS_UCPAYSDK;
        // Staged descriptor, for example files/ucpaysdk/temp/UCPaySDK/jars/entry.xml.
        this.tempEntryXmlPath = tempSdkDir + File.separator + JAR_FOLDER_NAME + File.separator + ENTRY_XML;

        //当前在使用的文件夹路径
        this.sdkDir = activity.getFilesDir().getAbsolutePath() + File.separator + ASSETS_UCPAYSDK;
        // The live folder sits directly under the files directory, so the live descriptor is
        // files/UCPaySDK/jars/entry.xml.
        this.entryXmlPath = sdkDir + File.separator + JAR_FOLDER_NAME + File.separator + ENTRY_XML;

    }

    /**
     * <pre>
     * 检查升级：
     *
     * 检查临时目录中是否存在新的sdk的升级包，如果存在且版本号更大，就执行升级操作
     * 这个方法不做任何代码的替换，只负责文件夹的移动，最后删除临时目录。
     * </pre>
     */
    public void checkUpgrade() {
        try {
            //首先判断是否已经执行过一次，进程内只检查一次
            if (upgradeChecked) {
                Log.d(tag, "已经检查升级信息!不需要再检查!");
                return;
            }
            //获得原版本号
            String originalVersion = DexLoader.readEntryVersion(entryXmlPath);//原版本号
            if (!TextUtils.isEmpty(originalVersion)) {//解析出来的原版本不为空
                // The version recorded in the live entry.xml can exceed the built-in constant, for
                // example after an earlier upgrade. The global is only ever raised here, never
                // lowered.
                int compare = VersionUtil.versionCompare(originalVersion, CommonVars.SDK_VERSION);
                if (compare > 0) {//如果原版本大于当前记录的版本号
                    //获得从文件中读取的jar版本号去更新 版本号
                    CommonVars.SDK_VERSION = originalVersion;
                }
            }
            File tempFile = new File(tempDir);
            if (!tempFile.exists()) {
                Log.d(tag, "jar文件夹不存在, 不需要做文件夹替换操作");
                // Returns without setting upgradeChecked, so the next call checks again. The
                // finally block still calls deleteFileTree, which returns at once for the missing
                // path.
                return;
            }
            //获得最新的版本号,如果存在就执行对应的操作
            String newVersion = DexLoader.readEntryVersion(tempEntryXmlPath);
            Log.d(tag, "检查版本, 当前版本号:" + originalVersion + ",新版本号:" + newVersion);

            //这里判断这个版本号是否合法，只有大于当前的版本号，才会替换jar文件夹
            if (TextUtils.isEmpty(newVersion) || VersionUtil.versionCompare(newVersion, originalVersion) <= 0) {
                //不存在升级包||版本号不大于当前版本号
                //如果当前活动缓存文件夹中保存的新的版本号小于等于原版本号不做任何操作
            } else {//当前活动缓存文件夹中保存的新的版本号大于当前已经记录的原版本号
                // A new version must compare strictly greater than the live one; equal or empty
                // versions leave both folders untouched.
                Log.d(tag, "新版本号，大于当前版本号，执行文件夹重命名操作");
                //首先把当前文件夹移到临时目录中(随临时目录一起删除)，新文件夹重命名失败时再移回来
                File oldFile = new File(tempDir, ASSETS_UCPAYSDK + ".old");
                // Parking the live folder inside the staging root means the finally deletion
                // removes it once the swap succeeds. This rename's result is not checked.
                new File(sdkDir).renameTo(oldFile);
                //进行文件夹重命名
                File srcFile = new File(tempSdkDir);
                File destFile = new File(sdkDir);
                boolean isRenameSuccess = srcFile.renameTo(destFile);
                Log.d(tag, "重命名文件夹" + (isRenameSuccess ? "成功" : "失败") + " src:" + tempSdkDir + "  dest" + sdkDir);
                //重命名成功才更新当前版本号
                if (isRenameSuccess) {
                    CommonVars.SDK_VERSION = newVersion;
                } else {
                    // If the staged folder could not be moved in, the parked previous folder is
                    // renamed back to the live path.
                    oldFile.renameTo(destFile);
                }
            }
            upgradeChecked = true;
        } catch (Exception e) {
            e.printStackTrace();
            // An exception leaves the flag false so a later call retries.
            upgradeChecked = false;
        } finally {
            //删除临时文件夹数据
            deleteFileTree(tempDir);
        }
    }

    /**
     * 根据路径删除指定的目录或文件，无论存在与否
     *
     * @param sPath 要删除的目录或文件
     */
    public static void deleteFileTree(String sPath) {
        if (TextUtils.isEmpty(sPath)) {
            return;
        }
        File file = new File(sPath);
        if (file == null || !file.exists()) {
            return;
        }

        // 处理目录
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // Children are removed first because File.delete fails on a non-empty directory.
            for (int i = 0; i < files.length; i++) {
                deleteFileTree(files[i].toString());
            }
        }
        // 删除目录或文件
        file.delete();
    }


}
