/*
 * Adapter base that builds each view holder by reflection from the holder class and layout
 * resource its subclass maps to a view type, and keeps an action-mode flag with enter and leave
 * hooks.
 */
package com.lanmetro.base.ui.widget.recycleview.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public abstract class QBU_BaseRecycleViewAdapter extends RecyclerView.Adapter<QBU_BaseViewHolder> {

    protected boolean isActionMode;

    protected abstract Class getHolderClassByViewType(int viewType);

    protected abstract int getResIdByViewType(int viewType);

    protected abstract void OnEnteringActionMode();

    protected abstract void OnLeaveActionMode();

    public QBU_BaseRecycleViewAdapter(){
        isActionMode = false;
    }

    @Override
    public QBU_BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Class holderClass = getHolderClassByViewType(viewType);
        View inflatedView = null;
        QBU_BaseViewHolder returnVH = null;
        try {
            // The holder class is created through its (View) constructor
            Object viewArgs[] = new Object[1];
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(getResIdByViewType(viewType), parent, false);
            viewArgs[0] = inflatedView;
            // The holder needs a constructor taking exactly one View; a non-static inner class has
            // none, since its constructor also takes the outer instance, so NoSuchMethodException
            // results.
            Constructor constructor = holderClass.getDeclaredConstructor(View.class);
            returnVH = (QBU_BaseViewHolder) constructor.newInstance(viewArgs);
        } catch (InstantiationException e) {
            e.printStackTrace();
            returnVH = new QBU_BaseViewHolder(inflatedView);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            returnVH = new QBU_BaseViewHolder(inflatedView);
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            returnVH = new QBU_BaseViewHolder(inflatedView);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.i("QBU_Base", "NoSuchMethodException, If you declare your custom holder as inner class, try to make it \"public static\"");
            returnVH = new QBU_BaseViewHolder(inflatedView);
        } catch (Exception e){
            e.printStackTrace();
        }
        return returnVH;
    }

    /**
     * Hooks run only when the mode changes, but the refresh runs on every call.
     */
    public void setActionMode(boolean isInActionMode) {
        if (this.isActionMode != isInActionMode) {
            this.isActionMode = isInActionMode;
            if(isInActionMode){
                OnEnteringActionMode();
            }
            else{
                OnLeaveActionMode();
            }

        }
        notifyDataSetChanged();
    }

    public boolean isActionMode(){
        return isActionMode;
    }
    /**
     * Does nothing here, so QBU_RecycleView.selectAll has no visible effect unless a subclass
     * overrides this.
     */
    public void selectAll(boolean selectAll){
    }

}
