/*
 * Scans the configured APK folder and its subfolders for ".apk" files and lists them, with a
 * long-press mode for selecting and deleting files. The file list, adapter, deletion flag and
 * bottom bar are static, so deletion mode and its selections survive a recreated view and are
 * restored in onResume. bools is a selection array parallel to mGames. onCreateView must run
 * initData before initListView, because initBools sizes that array from mGames.
 */
package com.ralvitra.yxhz.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.adapter.MyGameApkListViewAdapter;
import com.ralvitra.yxhz.data.Constants;
import com.ralvitra.yxhz.util.Dev_MountInfo;
import com.ralvitra.yxhz.util.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理下载目录中的apk安装包
 */
public class APKManagerFragment extends DelayLoadFragment {
    private View view;

    private Button delete;

    /**
     * Entry i marks mGames.get(i) as selected; it is rebuilt whenever mGames changes size, so both
     * keep the same length.
     */
    private boolean bools[];

    private ListView mListView;

    private CheckBox all;

    /**
     * Static so that backPressde and onResume can reach it; it is replaced on each onCreateView,
     * after initBools has read the previous one.
     */
    private static MyGameApkListViewAdapter adapter;

    /** 底部bar */
    public static RelativeLayout mRelativeLayout;

    public static final String extension = ".apk";

    /**
     * Shared by every instance; initData clears and refills it on each view creation.
     */
    private static List<File> mGames = new ArrayList<File>();

    public static boolean isDelete;

    /**
     * Stays true across view recreation, which lets onResume and initBools bring back deletion
     * mode and its selections.
     */
    private static boolean checked; // 是否转变为长按删除模式，默认不是

    private View emptyView;

    public APKManagerFragment() {
        super();
        setTitle("安装包管理");
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected boolean isDataSetEmpty() {
        // The list is filled in onCreateView, not in loadData.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initData fills mGames first, because initListView sizes bools and builds the adapter
        // from it. The bottom-bar listeners read bools only when clicked, so initBottom may run
        // before initListView.
        view = inflater.inflate(R.layout.fragment_apkmanager, container, false);
        initData();
        initBottom();
        initListView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the bottom bar and the row checkboxes when the fragment returns while deletion
        // mode was on.
        if (checked) {// 恢复删除模式
            mRelativeLayout.setVisibility(View.VISIBLE);
            isDelete = true;
            adapter.setDelete(isDelete);
            adapter.notifyDataSetChanged();
        }
    }

    /** 判断SD卡是否存在 */
    private boolean existSDCard() {
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }

    /**
     * Returns the configured folder and creates it if it is missing while storage is mounted.
     * Otherwise it shows a toast and returns null.
     */
    private String getDirectory() {
        String path = Constants.APK_FILE_FOLDER_PATH;
        if (existSDCard()) {
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
        } else {
            Tools.showToast(getActivity(), "\u7487\u950b\u5f43\u934f\ue659D\u9357\ufffd");
            path = null;
        }
        return path;
    }

    /**
     * Resolves the same configured folder as getDirectory, but also calls
     * Dev_MountInfo.getInstance(); getAPKs uses it as a second attempt when the first scan found
     * nothing.
     */
    private String getDirectory2() {
        String path = Constants.APK_FILE_FOLDER_PATH;
        if (existSDCard()) {
            Dev_MountInfo.getInstance();
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
        } else {
            Tools.showToast(getActivity(), "请插入SD卡");
            path = null;

        }
        return path;
    }

    /**
     * 获取存放APK文件的文件夹下的所有APK文件
     */
    private void getAPKs() {
        // Results are appended to mGames, so this relies on initData having cleared the list. With
        // no storage, both lookups return null and each shows its own toast.
        String APKPath = getDirectory();
        if (APKPath != null)
            getFiles(APKPath, extension);
        if (mGames.isEmpty()) {
            APKPath = getDirectory2();
            if (APKPath != null)
                getFiles(APKPath, extension);
        }
    }

    /**
     * 递归读取目录下所有指定扩展名的文件
     */
    private void getFiles(String path, String extension) {
        // listFiles gives null when the path is not a readable directory, so the recursion ends
        // there.
        File[] files = new File(path).listFiles();
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isFile()) {
                // The comparison takes the last four characters and is case-sensitive:
                // "/dl/game.apk" matches, but "/dl/GAME.APK" does not.
                if (f.getPath().substring(f.getPath().length() - extension.length())
                        .equals(extension))
                    mGames.add(f);
            } else if (f.getPath().indexOf("/.") == -1)
                getFiles(f.getPath(), extension);
        }
    }

    private void initBottom() {
        all = (CheckBox) view.findViewById(R.id.apk_bottombar_all);
        all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Select-all copies the checkbox state into every slot, selecting or clearing all
                // rows at once.
                for (int i = 0; i < bools.length; i++) {
                    bools[i] = all.isChecked();
                }
                adapter.setBools(bools);
                adapter.notifyDataSetChanged();
            }
        });

        delete = (Button) view.findViewById(R.id.apk_bottombar_unload);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 从后往前删除，避免下标错位
                for (int i = mGames.size() - 1; i >= 0; i--) {
                    // A selected entry is dropped from the list even when delete() returns false.
                    // Walking backwards keeps the indices below i valid for both mGames and bools.
                    if (bools[i]) {
                        if (mGames.get(i).getAbsoluteFile().delete())
                            Log.e("456", "ok!");
                        mGames.remove(i);
                        adapter.notifyDataSetChanged();
                    }
                }
                // The new array is all false and matches the shortened list, so no stale selection
                // maps onto a shifted row.
                bools = new boolean[mGames.size()];
                adapter.setBools(bools);
                all.setChecked(false);
                // Deletion mode ends on its own once no files remain.
                if (mGames.isEmpty())
                    backPressde();
            }
        });
    }

    // 取消底栏，退出删除模式
    public static void backPressde() {
        // Static, so it can run without an instance, but it needs initListView to have set
        // mRelativeLayout and adapter first.
        checked = false;
        mRelativeLayout.setVisibility(View.GONE);
        isDelete = false;
        adapter.setDelete(isDelete);
        adapter.notifyDataSetChanged();
    }

    /** 初始化boolean数组 */
    private void initBools() {
        bools = new boolean[mGames.size()];

        // In deletion mode the selections held by the previous static adapter are reused while the
        // file count is unchanged, so a recreated view keeps what the user had ticked.
        if (checked && adapter.getBools().length == bools.length) {
            bools = adapter.getBools();
        } else {
            for (int i = 0; i < bools.length; i++) {
                bools[i] = false;
            }
        }
    }

    private void initListView() {
        mListView = (ListView) view.findViewById(R.id.install);
        initBools();
        adapter = new MyGameApkListViewAdapter(getActivity(), mGames, bools);
        mRelativeLayout = (RelativeLayout) view.findViewById(R.id.buttombar);

        mListView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.textView_empty);
        // The empty hint appears when the scan found no files.
        mListView.setEmptyView(emptyView);
        // 条目长按事件 ，进入选择模式
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // A long press turns on deletion mode and adds the pressed row to any selections
                // already made.
                checked = true;
                mRelativeLayout.setVisibility(View.VISIBLE);
                isDelete = true;
                adapter.setDelete(isDelete);
                bools[position] = true;// 长按的那一项，默认选中
                adapter.setBools(bools);
                adapter.notifyDataSetChanged();
                return true;
            }
        });

        // 条目点击事件，切换选中状态
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside deletion mode a tap does nothing.
                if (!isDelete) {
                    return;
                }
                bools[position] = !bools[position];
                adapter.setBools(bools);
                adapter.notifyDataSetChanged();
            }
        });

    }

    private void initData() {
        // Since the list was just cleared, the check always passes and the folder is rescanned on
        // every view creation.
        mGames.clear();
        if (mGames.isEmpty()) {
            getAPKs();
            Log.e("456", "load");
        }
    }
}
