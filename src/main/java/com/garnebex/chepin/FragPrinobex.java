/*
 * A list fragment of type 39 that reads its data from the application's list source 4 and keeps
 * configValue in step with the shared ConfigHolder singleton.
 */
package com.garnebex.chepin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.garnebex.chepin.config.ConfigHolder;
import com.garnebex.chepin.data.ListSource;

public class FragPrinobex extends FragMainList {

    public FragPrinobex() {
        listType = 39;
    }

    @Override
    protected final void setConfigValue(ConfigHolder config, long id) {
        config.value = id;
    }

    @Override
    protected final ListSource getDataSource() {
        // With no context yet, it falls back to the parent's source and leaves dataSource
        // unchanged.
        if (null == context) {
            return super.getDataSource();
        }
        // The cast requires context to be a JkjApp instance.
        dataSource = ((JkjApp)(context)).getListSource(4);
        return dataSource;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View retView = super.onCreateView(inflater, container, savedInstanceState);
        // Refreshes configValue from the singleton each time the view is rebuilt.
        configValue = ConfigHolder.getInstance().value;
        return retView;
    }

}
