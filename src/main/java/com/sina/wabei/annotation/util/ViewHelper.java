package com.sina.wabei.annotation.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.ViewClick;

import java.lang.reflect.Field;

/**
 * Binds the {@link Id} fields of an object to the views of a root, and sets the object as click
 * listener of the {@link ViewClick} ids.
 */
public class ViewHelper {

    public static void init(Activity activity) {
        init(activity, activity.getWindow().getDecorView(), true);
    }

    public static void init(Dialog dialog) {
        init(dialog, dialog.getWindow().getDecorView(), true);
    }

    public static void init(Object target, View root) {
        init(target, root, true);
    }

    /**
     * @param click whether the {@link ViewClick} ids get the target as click listener
     */
    public static void init(Object target, View root, boolean click) {
        for (Field field : target.getClass().getDeclaredFields()) {
            Id id = field.getAnnotation(Id.class);
            if (id != null) {
                try {
                    field.setAccessible(true);
                    field.set(target, root.findViewById(id.id()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        ViewClick viewClick = target.getClass().getAnnotation(ViewClick.class);
        if (click && viewClick != null && target instanceof View.OnClickListener) {
            for (int id : viewClick.ids()) {
                View view = root.findViewById(id);
                if (view != null) {
                    view.setOnClickListener((View.OnClickListener) target);
                }
            }
        }
    }
}
