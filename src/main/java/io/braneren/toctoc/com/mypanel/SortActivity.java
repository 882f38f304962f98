package io.braneren.toctoc.com.mypanel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;

/**
 * Sort picker of the panel lists. The chosen label goes back in the "option" extra, which
 * BasePanelActivity.sortData matches character for character.
 */
public class SortActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    static final String[] options = {
            "Precio Mayor a Menor",
            "Precio Menor a Mayor",
            "Superficie Mayor a Menor",
            "Supeficie Menor a Mayor",
            "Fecha de Publicación más nuevo a más antiguo",
            "Fecha de Publicación más antiguo a más nuevo"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort);
        configUI();
    }

    @Override
    public void configUI() {
        setTitle("Ordenar");
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.cell_text_list, R.id.text, options));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra("option", options[position]));
        finish();
    }
}
