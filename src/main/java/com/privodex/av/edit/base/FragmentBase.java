package com.privodex.av.edit.base;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.privodex.GlobalResource;
import com.privodex.ui.app.AppFragment;
import com.privodex.util.UIUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base fragment that keeps one FrameLayout per instance and splits setup into a front part, run
 * before the view is shown, and finalize/back parts, run once after the first layout.
 */
public class FragmentBase extends AppFragment {

    protected FrameLayout mBaseLayout;
    protected boolean mFirstResumed;
    protected boolean mCreateViewFinalized;

    public FrameLayout getBaseLayout() { return mBaseLayout; }

    // 기본 라이프 사이클 ////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base layout is reused when the view is recreated, so initBaseLayout and
        // initFinalizeFront run only once per instance until onDestroy clears it.
        if (mBaseLayout == null) {

            mBaseLayout = new FrameLayout(container.getContext());
            mBaseLayout.setTransitionName(defaultTransitionName());
            mBaseLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Set only when the layout is first built; the first onResume clears it.
            mFirstResumed = true;

            // 하위 클래스에서 베이스 레이아웃을 구성한다.
            initBaseLayout(inflater, mBaseLayout);

            // BASE LAYOUT 영역중 FRONT 영역을 초기화한다.
            initFinalizeFront();
        }
        return mBaseLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Every call adds a new listener and a new fallback, but onCreateViewFinalize runs its
        // init steps at most once.
        super.onViewCreated(view, savedInstanceState);

        // 레이아웃 변경 여부를 판단하는 AtomicBoolean 변수를 초기화한다.
        AtomicBoolean onLayoutChanged = new AtomicBoolean(false);

        // 베이스 레이아웃이 처음 변경될 때 onCreateViewFinalize 메소드를 호출하고 리스너를 제거한다.
        mBaseLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                // Marks that a real layout happened so the delayed fallback below does nothing.
                onLayoutChanged.set(true);
                onCreateViewFinalize();
                mBaseLayout.removeOnLayoutChangeListener(this);
            }
        });

        // 100 밀리초 안에 레이아웃 변경이 없으면 부모 크기에 맞춰 직접 measure/layout 한다.
        mBaseLayout.postDelayed(
                () -> {
                    // Fallback for a view that gets no layout pass within 100 ms. Calling layout()
                    // after measure() reports to the listener above, so the finalize steps still
                    // run.
                    if (!onLayoutChanged.get() && mBaseLayout != null) {
                        ViewGroup parent = UIUtil.getParentViewGroup(mBaseLayout);
                        if (parent == null) {
                            return;
                        }
                        // Only IllegalStateException is caught and printed; any other exception
                        // from measure or layout still propagates.
                        try {
                            mBaseLayout.measure(
                                    View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                                    View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.EXACTLY)
                            );
                            mBaseLayout.layout(0, 0, mBaseLayout.getMeasuredWidth(), mBaseLayout.getMeasuredHeight());
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }, 100L);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mFirstResumed) {
            mFirstResumed = false;
        }
    }

    @Override
    public void onDestroy() {
        // Cleared before super so the next onCreateView builds a fresh layout.
        mBaseLayout = null;

        super.onDestroy();
    }


    // 초기화 메소드 및 초기화 컨트롤 ///////////////////////////////////////////////////////////////////////////

    protected void initBaseLayout(LayoutInflater inflater, FrameLayout baseLayout) {
    }

    /**
     * 현재 화면에 보이기 전에 처리해 놓아야 하는 것들의 초기화를 하는 메소드.
     */
    protected void initFinalizeFront() {
    }

    /**
     * 현재 화면에 보이고 난 후에 처리해도 되는 것들의 초기화를 하는 메소드.
     */
    protected void initFinalize() {
    }

    /**
     * 현재 화면에 보이는 UI 구성 이후 처리해도 되는 것들의 초기화를 하는 메소드.
     */
    protected void initFinalizeBack() {
    }

    /**
     * {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)} 에서 생성한 뷰의 첫 레이아웃 직후 호출한다. (주로 초기화 컨트롤에 사용된다.)
     */
    protected void onCreateViewFinalize() {
        // Guards against running initFinalize and initFinalizeBack twice, since each onViewCreated
        // adds its own listener.
        if (!mCreateViewFinalized) {
            mCreateViewFinalized = true;
            initFinalize();
            initFinalizeBack();
        }
    }

    // 다이얼로그 ///////////////////////////////////////////////////////////////////////////////////////

    /**
     * 입력받은 문자열과 Runnable 객체를 이용해 다이얼로그를 표시하는 메소드.
     *
     * @param context 콘텍스트
     * @param title 다이얼로그 타이틀
     * @param body 다이얼로그 내용
     * @param okBtnText OK 버튼 문자열
     * @param cancelBtnText Cancel 버튼 문자열
     * @param okAction OK 버튼 클릭 동작
     * @param cancelAction Cancel 버튼 클릭 동작
     *
     * @see #showDialog(Context, CharSequence, CharSequence, boolean, CharSequence, CharSequence, Runnable, Runnable)
     */
    public static void showDialog(Context context, CharSequence title, CharSequence body, CharSequence okBtnText, CharSequence cancelBtnText, Runnable okAction, Runnable cancelAction) {
        // This overload always shows the dialog right away, with buttons not in all caps.
        FragmentBase.showDialog(context, title, body, true, okBtnText, cancelBtnText, okAction, cancelAction);
    }

    /**
     * 입력받은 문자열과 Runnable 객체를 이용해 다이얼로그를 만드는 메소드.
     *
     * @param context 콘텍스트
     * @param title 다이얼로그 타이틀
     * @param body 다이얼로그 내용
     * @param capitalized 버튼 문자열 대문자 표시를 끈 다이얼로그를 바로 표시할지 여부
     * @param okBtnText OK 버튼 문자열
     * @param cancelBtnText Cancel 버튼 문자열
     * @param okAction OK 버튼 클릭 동작
     * @param cancelAction Cancel 버튼 클릭 동작
     */
    public static AlertDialog.Builder showDialog(Context context, CharSequence title, CharSequence body, boolean capitalized
            , CharSequence okBtnText, CharSequence cancelBtnText, Runnable okAction, Runnable cancelAction) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // A null title or body is left unset rather than passed to the builder.
        if (title != null) {
            builder.setTitle(title);
        }

        if (body != null) {
            builder.setMessage(body);
        }

        // OK 버튼 설정
        // 다이얼로그 OK 버튼 클릭시 OK 작업을 수행한 후 다이얼로그를 닫는다.
        if (okBtnText != null || okAction != null) {
            // A button is added only when its text or its action is given; null text falls back to
            // the shared "ok" or "cancel" string.
            builder.setPositiveButton(okBtnText == null ? GlobalResource.getString("ok") : okBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (okAction != null) {
                        okAction.run();
                    }
                    dialog.dismiss();
                }
            });

            // With only an OK button, cancelling the dialog also runs okAction, so the dialog has
            // a single outcome.
            if (cancelBtnText == null && cancelAction == null) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (okAction != null) {
                            okAction.run();
                        }
                    }
                });
            }
        }

        if (cancelBtnText != null || cancelAction != null) {
            builder.setNegativeButton(cancelBtnText == null ?
                            GlobalResource.getString("cancel") : cancelBtnText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (cancelAction != null) {
                                cancelAction.run();
                            }
                            dialog.dismiss();
                        }
                    });

            // The cancel listener is set only when there is a cancel action; a cancel button with
            // no action just closes the dialog.
            if (cancelAction != null) {
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (cancelAction != null) {
                            cancelAction.run();
                        }
                    }
                });
            }
        }

        builder.create();

        // When false the builder is returned unshown and the caller must show it.
        if (capitalized) {
            showCapitalizedDialog(builder);
        }

        return builder;
    }

    /**
     * 버튼 문자열의 대문자 표시를 off 하고, 바깥 터치로 닫히지 않는 다이얼로그를 보여주는 메소드
     *
     * @param builder 다이얼로그 빌더
     */
    public static void showCapitalizedDialog(AlertDialog.Builder builder) {
        if (builder != null) {
            // show() builds the dialog, so the buttons exist only after this call.
            AlertDialog dialog = builder.show();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);
            // Back press can still cancel the dialog; only outside touches are blocked.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    // 기본 값 /////////////////////////////////////////////////////////////////////////////////

    /**
     * 기본 TransitionName {@link String}
     *
     * @return 기본 TransitionName
     */
    public static String defaultTransitionName() {
        return "base";
    }
    
    // 물리 버튼 핸들링 ///////////////////////////////////////////////////////////////////////////

    /**
     * {@link android.view.KeyEvent#KEYCODE_BACK} 이벤트가 들어왔을 때, 핸들링하기 위한 메소드.
     *
     * @return back pressed 핸들링 성공 여부
     */
    public boolean dispatchBackPressed() {
        return false;
    }

}
