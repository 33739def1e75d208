/*
 * Builds the library's modal UI: a plain message alert, a bottom sheet for choosing a text-size
 * theme, and two ways to show ActionItem lists, a five-column bottom grid dialog and a drop-down
 * popup list. Both menus handle a tap the same way. They close themselves first, look up the
 * item's group name with OptionMenu.getGroupNameOfMenuType, then call the caller's
 * OnMenuItemClickListener with the group name and the type. The text-size sheet reports nothing
 * back to its caller; it passes the choice to ThemeManager, which saves it and notifies its
 * registered listeners.
 */
package net.teldator.webcore.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import net.teldator.webcore.R;
import net.teldator.webcore.model.bean.ActionItem;
import net.teldator.webcore.model.bean.OptionMenu;
import net.teldator.webcore.ui.core.OptionMenuDialogAdapter;
import net.teldator.webcore.ui.core.OptionMenuPopupAdapter;
import net.teldator.webcore.view.DividerDecoration;

public class DialogUtils {

    /**
     * Shows an alert that can only be dismissed; the positive button has no listener, so tapping
     * it just closes the dialog.
     */
    public static void showMessage(Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .create();
        dialog.show();
    }

    public static void showTextSizeDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.wc_BaseDialog_Bottom);
        dialog.setContentView(R.layout.wc_dialog_text_size);
        TextView smallTv = dialog.findViewById(R.id.smallTv);
        TextView middleTv = dialog.findViewById(R.id.middleTv);
        TextView largeTv = dialog.findViewById(R.id.largeTv);
        TextView xLargeTv = dialog.findViewById(R.id.xLargeTv);
        ImageView cancelIv = dialog.findViewById(R.id.cancelIv);
        // One listener serves all five views. It always cancels the dialog first and then maps the
        // clicked id to a text-size constant; the cancel icon matches no branch, so it only closes
        // the dialog.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (v.getId() == R.id.smallTv) {
                    ThemeManager.getInstance().changeTheme(context, ThemeManager.THEME_S);
                } else if (v.getId() == R.id.middleTv) {
                    ThemeManager.getInstance().changeTheme(context, ThemeManager.THEME_M);
                } else if (v.getId() == R.id.largeTv) {
                    ThemeManager.getInstance().changeTheme(context, ThemeManager.THEME_L);
                } else if (v.getId() == R.id.xLargeTv) {
                    ThemeManager.getInstance().changeTheme(context, ThemeManager.THEME_XL);
                }
            }
        };
        smallTv.setOnClickListener(clickListener);
        middleTv.setOnClickListener(clickListener);
        largeTv.setOnClickListener(clickListener);
        xLargeTv.setOnClickListener(clickListener);
        cancelIv.setOnClickListener(clickListener);

        dialog.show();
        // Window size and gravity are applied here, after show(), stretching the sheet to full
        // width, wrapping its height and pinning it to the bottom of the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Uses the same grid dialog as showWindowOptionMenu, filled with the fixed share list from
     * OptionMenu.
     */
    public static void showShareDialog(Context context, OnMenuItemClickListener onMenuItemClickListener) {
        List<ActionItem> actionItems = OptionMenu.getShareActionList();
        showWindowOptionMenu(context, actionItems, onMenuItemClickListener);
    }

    public static void showWindowOptionMenu(Context context, List<ActionItem> actionItems, OnMenuItemClickListener onMenuItemClickListener) {
        Dialog dialog = new Dialog(context, R.style.wc_BaseDialog_Bottom);
        dialog.setContentView(R.layout.wc_dialog_more);
        // Gives a full-width, content-height window anchored to the bottom, set before the dialog
        // is shown.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        // Bind adapter
        OptionMenuDialogAdapter optionMenuDialogAdapter = new OptionMenuDialogAdapter(actionItems);
        optionMenuDialogAdapter.setOnItemClickListener(new OptionMenuDialogAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ActionItem menuItem) {
                // Closes the sheet before reporting, so the listener runs with the menu already
                // gone; the position argument is not used.
                dialog.cancel();
                String menuGroupName = OptionMenu.getGroupNameOfMenuType(menuItem.type);
                onMenuItemClickListener.onClickMenuItem(menuGroupName, menuItem.type);
            }
        });

        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        // Lays out five columns per row and scrolls vertically; for example, seven items fill one
        // row of five and a second row of two.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(optionMenuDialogAdapter);

        dialog.show();
    }

    public static void showPopupOptionMenu(Context context, View anchorView, @NonNull List<ActionItem> menuItems, OnMenuItemClickListener onMenuItemClickListener) {
        // The popup wraps its content in both directions; its view is inflated below without a
        // parent, so the layout params on the root of the layout file are not applied.
        final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        OptionMenuPopupAdapter optionMenuPopupAdapter = new OptionMenuPopupAdapter(menuItems);
        optionMenuPopupAdapter.setOnItemClickListener(new OptionMenuPopupAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String menuType) {
                popupWindow.dismiss();
                String menuGroupName = OptionMenu.getGroupNameOfMenuType(menuType);
                onMenuItemClickListener.onClickMenuItem(menuGroupName, menuType);
            }
        });
        View popupView = LayoutInflater.from(context).inflate(R.layout.wc_menu_popup, null);
        RecyclerView recyclerView = popupView.findViewById(R.id.wcMenuRv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerDecoration(context, LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(optionMenuPopupAdapter);

        popupWindow.setContentView(popupView);
        // A focusable popup with a non-null background and outside touch enabled is dismissed by a
        // tap outside it or by the back key.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // The x offset equals the anchor's width, so the popup's left edge sits at the anchor's
        // right edge, just below it; for example, a 48px-wide anchor shifts the popup 48px to the
        // right.
        popupWindow.showAsDropDown(anchorView, anchorView.getWidth(), 0);
    }

    /**
     * Receives the group name and the type string of a tapped entry from either menu style.
     */
    public interface OnMenuItemClickListener {
        void onClickMenuItem(String menuGroupName, String menuType);
    }
}
