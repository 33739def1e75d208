/*
 * Lets the user pick one device contact and returns its name and phone number to the caller as the
 * activity result. On create it asks for the contacts read permission through EasyPermissions. It
 * then reads each raw contact and its data rows into a list that a SimpleAdapter shows. The result
 * starts as RESULT_CANCELED with a noPermission flag that is true at first and becomes false once
 * contacts are read, so a caller can tell a denial from a plain cancel. Tapping a row sets
 * RESULT_OK with that row's name and phone and finishes.
 */
package net.teldator.webcore.ui.core;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.teldator.webcore.R;
import net.teldator.webcore.util.ToastUtils;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * 类描述：联系人信息读取
 */

public class ContactActivity extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks{

    /**
     * Request code given to EasyPermissions and handed back in its callbacks.
     */
    private static final int RP_CONTACT = 12;
    public static final String RESULT_CONTACT_NAME = "contactName";
    public static final String RESULT_CONTACT_PHONE = "contactPhone";

    private ImageView backIv;//返回键
    private ContentResolver cr;//内容解析者
    /**
     * Each map holds the keys name and phone, the same keys the adapter binds to the two row text
     * views. Either key may be missing.
     */
    private List<Map<String, String>> mp = new ArrayList<>();//用于存放电话信息的list
    private SimpleAdapter simpleAdapter;//用于表示联系人信息的listview的适配器
    private ListView ls_contacts;//联系人信息的listview

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wc_activity_contact);
        initView();

        // 默认绑定NoPermission标识
        Intent intent = getIntent();
        // Set before the permission check, so leaving before contacts load reports a cancel with
        // noPermission true. The launching intent itself is reused as the result data.
        intent.putExtra("noPermission", true);
        setResult(RESULT_CANCELED, intent);

        initPermission();

    }

    private void initPermission(){
        // If the permission is already granted, contacts load at once; otherwise the answer
        // arrives in onPermissionsGranted or onPermissionsDenied.
        if(EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS)){
            // 权限检查通过，查看通讯录信息
            getContacts();
        } else {

            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, RP_CONTACT, Manifest.permission.READ_CONTACTS)
                            .setRationale("查看通讯录需要通讯录权限，将请求通讯录权限")
                            .build());
        }
    }

    /**
     * 初始化布局文件
     */
    private void initView(){
        backIv = (ImageView) findViewById(R.id.backIv);
        ls_contacts = (ListView) findViewById(R.id.ls_contacts);
        backIv.setOnClickListener(this);

        simpleAdapter = new SimpleAdapter(this, mp, R.layout.item_contact_listview, new String[]{"name", "phone"},
                new int[]{R.id.tv_item_list_name,R.id.tv_item_list_number});
        ls_contacts.setAdapter(simpleAdapter);

        ls_contacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = getIntent();
                // position indexes mp directly, which holds because the adapter shows mp in order.
                intent.putExtra(RESULT_CONTACT_NAME, mp.get(position).get("name"));
                intent.putExtra(RESULT_CONTACT_PHONE, mp.get(position).get("phone"));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Fetched here, before initPermission runs, because getContacts uses it.
        cr = getContentResolver();//获取内容解析者

    }


    /**
     * 获取联系人信息
     */
    public void getContacts() {
        Intent intent = getIntent();
        // Reaching this point means the permission was granted, so a later cancel reports
        // noPermission false.
        intent.putExtra("noPermission", false);
        setResult(RESULT_CANCELED, intent);

        // Reads every raw contact and then queries the data rows of each one, all on the calling
        // thread.
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        Cursor cursor = cr.query(uri, null, null, null, null, null);//获取联系人信息

        while (cursor.moveToNext()) {
            int contact_id = cursor.getInt(cursor.getColumnIndex("_id"));
            String name = cursor.getString(cursor.getColumnIndex("display_name"));
            Uri data_uri = Uri.parse("content://com.android.contacts/raw_contacts/" + contact_id + "/data");
            Cursor cursor2 = cr.query(data_uri,null, null, null, null, null);

            Map<String,String> map = new HashMap<>();
            while (cursor2.moveToNext()) {
                String data1 = cursor2.getString(cursor2.getColumnIndex("data1"));
                String mimetype = cursor2.getString(cursor2.getColumnIndex("mimetype"));
                // Keeps the text after the first slash of the MIME type, so
                // vnd.android.cursor.item/phone_v2 gives phone_v2.
                String mimetype_data = mimetype.substring(mimetype.indexOf("/") + 1, mimetype.length());

                // A later row of the same kind overwrites an earlier one, so a contact with
                // several numbers keeps the last number read.
                if("name".equals(mimetype_data))
                    map.put("name", data1);
                if("phone_v2".equals(mimetype_data))
                    map.put("phone", data1);
            }
            cursor2.close();
            // Every raw contact gets a row, even one with no name or phone.
            mp.add(map);
        }
        cursor.close();

        // The adapter wraps mp itself, so adding to the list and notifying is enough to show the
        // rows.
        simpleAdapter.notifyDataSetChanged();
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backIv){
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        getContacts();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A permanently denied permission cannot be requested again, so the user is sent to the
        // app settings. Otherwise a toast reports the denial and the list stays empty.
        if(EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.READ_CONTACTS)) {
            new AppSettingsDialog.Builder(this)
                    .setRationale("已永久拒绝查看通讯录权限，请在应用设置中打开通讯录权限")
                    .setNegativeButton("取消")
                    .setPositiveButton("去设置")
                    .build()
                    .show();
        } else {
            ToastUtils.show(this, "未取得查看通讯录权限");
        }
    }
}
