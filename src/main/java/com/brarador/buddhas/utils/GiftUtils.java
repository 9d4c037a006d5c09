/*
 * Picks the animation that a gift message should play, and finds downloaded .svga files for gifts.
 * getGiftSvgaName is the entry point. When the gift version is at least 1 and an animate type is
 * set, it first asks getGiftFileFromPath for a matching file in the external "gift" directory,
 * then checks the assets root through isFileExists, and otherwise falls back to the fixed gift-id
 * table in getGiftFlashName. A downloaded file matches when animate_type plus RegHelper.md5_string
 * of the configured file equals the extension-less name that getGiftNameFromPath gives each local
 * .svga file. getCheckLocalFiles uses the same match to write local paths back into the gift
 * configuration objects.
 */
package com.brarador.buddhas.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.brarador.buddhas.App;
import com.brarador.buddhas.tencent.GiftAnimObject;
import com.brarador.buddhas.tencent.logic.TCChatEntity;
import com.brarador.buddhas.tools.ConvertUtil;
import com.brarador.buddhas.tools.GiftChildData;
import com.brarador.buddhas.tools.GiftGroupData;
import com.brarador.buddhas.tools.GiftThirdData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GiftUtils {
    /**
     * Looks only at the top level of the assets folder, comparing each entry with the trimmed name
     * plus ".svga"; for example " muyu " matches an asset named "muyu.svga". Subfolders are not
     * searched, and an exception while listing is printed and reported as false.
     */
    private static boolean isFileExists(Context mContext, String filename) {
        boolean exists = false;
        AssetManager mgr = mContext.getAssets();//得到AssetManager
        try {
            String[] path = mgr.list("");//得到path下的文件，""表示是assets下的
            for (int i = 0; i < path.length; i++) {
                if (path[i].equals(filename.trim() + ".svga")) { return true; }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * Tries the animation sources in a fixed order and returns the first that applies. For
     * example, with version "2" and animate type "lotus": a matching downloaded file is used if
     * one exists; otherwise, if lotus.svga is in assets, the name is "lotus" when screenMode is 0
     * and "lotushp" for any other mode; otherwise the built-in name for the gift id is used.
     */
    public static GiftAnimObject getGiftSvgaName(Context mContext, TCChatEntity entity, int screenMode, App appDefault) {
        GiftAnimObject giftObject;
        // The gift version string is converted with 0 passed as the fallback, and any value below
        // 1 goes straight to the built-in table.
        int version = ConvertUtil.convertToInt(entity.getGiftVersion(), 0);
        if (version >= 1) {
            // 优先使用已下载的svga文件，其次是assets中的svga，最后是内置闪图
            if (!TextUtils.isEmpty(entity.getAnimateType())) {
                // The lookup runs once as a test and again on the next line to take its result, so
                // each hit costs two full scans of both configured lists and the gift directory.
                if (getGiftFileFromPath(screenMode, entity, appDefault, mContext) != null) {
                    GiftFileData giftFile = getGiftFileFromPath(screenMode, entity, appDefault, mContext);
                    giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), giftFile.filePath);
                    // animType is set to 1 only here, where the third argument is an absolute file
                    // path; the asset and built-in branches pass a bare name instead and leave
                    // animType as GiftAnimObject sets it.
                    giftObject.animType = 1;
                } else if (isFileExists(mContext, entity.getAnimateType())) {
                    // The asset name is passed without the .svga extension, with "hp" appended
                    // whenever screenMode is not 0.
                    giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? entity.getAnimateType() : entity.getAnimateType() + "hp");
                } else {
                    // Reached when an animate type is set but neither a downloaded file nor an
                    // asset matches it.
                    giftObject = getGiftFlashName(entity, screenMode);
                }
            } else {
                giftObject = getGiftFlashName(entity, screenMode);
            }
        } else {
            giftObject = getGiftFlashName(entity, screenMode);
        }
        return giftObject;
    }

    /**
     * Maps a fixed set of gift ids to built-in animation names, appending "hp" whenever screenMode
     * is not 0. Ids not listed, such as 1 or 25, leave the result null, so callers of this method
     * and of getGiftSvgaName must handle a null object.
     */
    public static GiftAnimObject getGiftFlashName(TCChatEntity entity, int screenMode) {
        GiftAnimObject giftObject = null;
        // Only the numeric gift id decides the name here; animate type and gift version play no
        // part.
        switch (entity.getGiftId()) {
            case 5:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "fopai" : "fopaihp");
                break;
            case 6:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "fozhu" : "fozhuhp");
                break;
            case 7:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "muyu" : "muyuhp");
                break;
            case 8:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "feiniao" : "feiniaohp");
                break;
            case 9:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "jinli" : "jinlihp");
                break;
            case 10:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "shougui" : "shouguihp");
                break;
            case 11:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "jiuhuanxizhang" : "jiuhuanxizhanghp");
                break;
            case 12:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "jiasha" : "jiashahp");
                break;
            case 13:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "fojing" : "fojinghp");
                break;
            case 14:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "fobiao" : "fobiaohp");
                break;
            case 15:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "foxiangjinshen" : "foxiangjinshenhp");
                break;
            case 16:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "siyuandaochang" : "siyuandaochanghp");
                break;
            case 17:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "qiuyinyuan" : "qiuyinyuanhp");
                break;
            case 18:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "qiuxueye" : "qiuxueyehp");
                break;
            case 19:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "qiushiye" : "qiushiyehp");
                break;
            case 20:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "qiumeiman" : "qiumeimanhp");
                break;
            case 21:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "qiuzisun" : "qiuzisunhp");
                break;
            case 22:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "songpingan" : "songpinganhp");
                break;
            case 23:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "qiufacai" : "qiufacaihp");
                break;
            case 24:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "qiujiankang" : "qiujiankanghp");
                break;
            case 44:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "dizangwang" : "dizangwanghp");
                break;
            case 45:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "guanyin" : "guanyinhp");
                break;
            case 46:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "liyutiaolongmen" : "liyutiaolongmenhp");
                break;
            case 47:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "puxianpusa" : "puxianpusahp");
                break;
            case 48:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "wenshupusa" : "wenshupusahp");
                break;
            case 58:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "baogai" : "baogaihp");
                break;
            case 59:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "fofan" : "fofanhp");
                break;
            case 60:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "jixiangbabao" : "jixiangbabaohp");
                break;
            case 62:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "pilumao" : "pilumaohp");
                break;
            case 65:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "yilimi" : "yilimihp");
                break;
            case 66:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "zhuanjintong" : "zhuanjintonghp");
                break;
            case 67:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "zijinboyu" : "zijinboyuhp");
                break;
            case 70:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "yin" : "yinhp");
                break;
            case 71:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "jin" : "jinhp");
                break;
            case 72:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "zhenzhu" : "zhenzhuhp");
                break;
            case 77:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "nianyefan" : "nianyefanhp");
                break;
            case 78:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "2018" : "2018hp");
                break;
            case 79:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "qielandeng" : "qielandenghp");
                break;
            case 80:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "liududeng" : "liududenghp");
                break;
            case 81:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "yanhua" : "yanhuahp");
                break;
            case 85:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "chequ" : "chequhp");
                break;
            case 86:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "gucang" : "gucanghp");
                break;
            case 87:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "liuli" : "liulihp");
                break;
            case 88:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "manao" : "manaohp");
                break;
            case 89:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "manao" : "manaohp");
                break;
            case 10025:
                giftObject = new GiftAnimObject(entity.getIdentifier(), entity.getGiftId(), screenMode == 0 ? "shanhu" : "shanhuhp");
                break;
        }
        return giftObject;
    }

    /**
     * Returns the names, not the paths, of the plain files directly inside path; subdirectories
     * are skipped and not descended into. A missing path, or one for which listFiles returns null,
     * gives an empty list rather than null.
     */
    public static List<String> getFilenameFromPath(String path) {
        List<String> filelist = new ArrayList<>();
        File pathFile = new File(path);
        if (pathFile.exists()) {
            File[] files = pathFile.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (!file.isDirectory()) {
                        filelist.add(file.getName());
                    }
                }
            }
        }
        return filelist;
    }

    /**
     * Builds one GiftFileData for each plain file whose name contains ".svga" anywhere, not only
     * at the end. The first constructor argument is the name with every ".svga" removed, the
     * second is the full name and the third is the absolute path; for example "abc.svga" gives
     * "abc", "abc.svga" and its absolute path. That stripped name is what the fileMd5 comparisons
     * in this class match against.
     */
    public static List<GiftFileData> getGiftNameFromPath(String path) {
        List<GiftFileData> filelist = new ArrayList<>();
        File pathFile = new File(path);
        if (pathFile.exists()) {
            File[] files = pathFile.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (!file.isDirectory() && file.getName().contains(".svga")) {
                        filelist.add(new GiftFileData(file.getName().replace(".svga", ""), file.getName(), file.getAbsolutePath()));
                    }
                }
            }
        }
        return filelist;
    }

    /**
     * Fills in local file paths on the given configuration objects in place and returns the same
     * list. Children with corner_mark 2 are matched through each entry of their liansonglist;
     * other children are matched directly. Only entries whose is_online is 2 are touched. Both the
     * animate_file and animate_file_h keys are tested against every local file, so a later match
     * overwrites an earlier one, and a key with no match leaves its path field as it was.
     */
    public static List<GiftGroupData> getCheckLocalFiles(Context mContext, List<GiftGroupData> giftlist) {
        // The gift directory is read once here and reused for every comparison below.
        List<GiftFileData> localgift = GiftUtils.getGiftNameFromPath(PictureUtil.getExternalFilesDir(mContext, "gift"));
        for (GiftGroupData group : giftlist) {
            for (GiftChildData child : group.childlist) {
                if (child.corner_mark == 2) {
                    for (GiftThirdData third : child.liansonglist) {
                        if (third.is_online == 2) {
                            for (GiftFileData file : localgift) {
                                // The expected local name is animate_type followed by
                                // RegHelper.md5_string of the configured file, which is compared
                                // with the extension-less name from getGiftNameFromPath.
                                if ((third.animate_type + RegHelper.md5_string(third.animate_file)).equals(file.fileMd5)) {
                                    third.animate_file_path = file.filePath;
                                }
                                if ((third.animate_type + RegHelper.md5_string(third.animate_file_h)).equals(file.fileMd5)) {
                                    third.animate_file_h_path = file.filePath;
                                }
                            }
                        }
                    }
                } else {
                    if (child.is_online == 2) {
                        for (GiftFileData file : localgift) {
                            if ((child.animate_type + RegHelper.md5_string(child.animate_file)).equals(file.fileMd5)) {
                                child.animate_file_path = file.filePath;
                            }
                            if ((child.animate_type + RegHelper.md5_string(child.animate_file_h)).equals(file.fileMd5)) {
                                child.animate_file_h_path = file.filePath;
                            }
                        }
                    }
                }
            }
        }
        return giftlist;
    }

    /**
     * Looks for a downloaded file for the entity's animate type. The app's gift list is searched
     * first, and the package list only when the gift list gives no match. screenMode 1 compares
     * against animate_file_h, and any other value against animate_file. The loops never stop
     * early, so when several entries or files match, the last one scanned wins. The result is a
     * new GiftFileData copied from the matching file, or null when nothing matches or the
     * directory holds no .svga file.
     */
    public static GiftFileData getGiftFileFromPath(int screenMode, TCChatEntity entity, App appDefault, Context mContext) {
        List<GiftGroupData> giftlist = appDefault.getGiftListData();
        List<GiftGroupData> packagelist = appDefault.getPackageListData();
        // Each call rescans the gift directory from disk; nothing is cached between calls.
        List<GiftFileData> localgift = GiftUtils.getGiftNameFromPath(PictureUtil.getExternalFilesDir(mContext, "gift"));
        GiftFileData giftFile = null;
        for (GiftGroupData group : giftlist) {
            for (GiftChildData child : group.childlist) {
                if (child.corner_mark == 2) {
                    for (GiftThirdData third : child.liansonglist) {
                        // entity.getAnimateType() is dereferenced for every online entry, so it
                        // must be non-null; getGiftSvgaName ensures this by checking that it is
                        // non-empty first.
                        if (third.is_online == 2 && entity.getAnimateType().equals(third.animate_type)) {
                            for (GiftFileData file : localgift) {
                                if (screenMode == 1) {
                                    if ((third.animate_type + RegHelper.md5_string(third.animate_file_h)).equals(file.fileMd5)) {
                                        giftFile = new GiftFileData(file.fileMd5, file.fileName, file.filePath);
                                    }
                                } else if ((third.animate_type + RegHelper.md5_string(third.animate_file)).equals(file.fileMd5)) {
                                    giftFile = new GiftFileData(file.fileMd5, file.fileName, file.filePath);
                                }
                            }
                        }
                    }
                } else {
                    if (child.is_online == 2 && entity.getAnimateType().equals(child.animate_type)) {
                        for (GiftFileData file : localgift) {
                            if (screenMode == 1) {
                                if ((child.animate_type + RegHelper.md5_string(child.animate_file_h)).equals(file.fileMd5)) {
                                    giftFile = new GiftFileData(file.fileMd5, file.fileName, file.filePath);
                                }
                            } else if ((child.animate_type + RegHelper.md5_string(child.animate_file)).equals(file.fileMd5)) {
                                giftFile = new GiftFileData(file.fileMd5, file.fileName, file.filePath);
                            }
                        }
                    }
                }
            }
        }
        // The package-list walk repeats the gift-list walk step for step and runs only as a
        // fallback.
        if (giftFile == null) {
            for (GiftGroupData group : packagelist) {
                for (GiftChildData child : group.childlist) {
                    if (child.corner_mark == 2) {
                        for (GiftThirdData third : child.liansonglist) {
                            if (third.is_online == 2 && entity.getAnimateType().equals(third.animate_type)) {
                                for (GiftFileData file : localgift) {
                                    if (screenMode == 1) {
                                        if ((third.animate_type + RegHelper.md5_string(third.animate_file_h)).equals(file.fileMd5)) {
                                            giftFile = new GiftFileData(file.fileMd5, file.fileName, file.filePath);
                                        }
                                    } else if ((third.animate_type + RegHelper.md5_string(third.animate_file)).equals(file.fileMd5)) {
                                        giftFile = new GiftFileData(file.fileMd5, file.fileName, file.filePath);
                                    }
                                }
                            }
                        }
                    } else {
                        if (child.is_online == 2 && entity.getAnimateType().equals(child.animate_type)) {
                            for (GiftFileData file : localgift) {
                                if (screenMode == 1) {
                                    if ((child.animate_type + RegHelper.md5_string(child.animate_file_h)).equals(file.fileMd5)) {
                                        giftFile = new GiftFileData(file.fileMd5, file.fileName, file.filePath);
                                    }
                                } else if ((child.animate_type + RegHelper.md5_string(child.animate_file)).equals(file.fileMd5)) {
                                    giftFile = new GiftFileData(file.fileMd5, file.fileName, file.filePath);
                                }
                            }
                        }
                    }
                }
            }
        }
        return giftFile;
    }
}
