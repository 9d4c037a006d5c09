/*
 * Builds the practice tab by wrapping the parent fragment's view inside a new layout. The parent's
 * content goes into fifthContent, and five text views above it each open a practice page.
 */
package com.brarador.buddhas.pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarador.buddhas.R;

/**
 * 第六个底部选项卡“修行”：上方是修行工具入口（打坐、课诵、抄经、修行记录、心得日记），
 * 下方是修行资源（FragmentFourthView 的法师/视频/音频/经文/其他选项卡）。
 */
public class FragmentFifthView extends FragmentFourthView {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is created first so it can be added into the new container. The
        // wrapper is returned instead of the parent's own view.
        View content = super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_fifth_view, container, false);
        ((ViewGroup) view.findViewById(R.id.fifthContent)).addView(content);
        setToolEntry(view, R.id.meditationText, RepairMeditationPage.class);
        setToolEntry(view, R.id.japaText, RepairJapaPage.class);
        setToolEntry(view, R.id.scriptingText, RepairScriptingPage.class);
        setToolEntry(view, R.id.recordText, RepairRecordPage.class);
        setToolEntry(view, R.id.diaryText, RepairHeartDiaryPage.class);
        return view;
    }

    /**
     * Each entry starts its page class from the host activity when tapped.
     */
    private void setToolEntry(View view, int id, final Class<?> page) {
        view.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), page));
            }
        });
    }
}
