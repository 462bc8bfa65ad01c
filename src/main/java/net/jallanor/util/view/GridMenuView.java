/*
 * Lays out a list of CellData objects in a fixed number of equal-width columns, then draws them
 * and routes touches to them. The measure pass asks each cell to measure at the column width and
 * adds up one height per row. The layout pass then gives every cell its rectangle in this view's
 * own coordinates, using the height of the first cell of each row for the whole row. onTouchEvent
 * hit-tests those rectangles and keeps the last cell it forwarded to in pressedCell, so that cell
 * can be sent a cancel when the touch leaves it.
 */
package net.jallanor.util.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.jallanor.util.develop.Debug;

public class GridMenuView extends View {

    // 描画エリア
    private Rect mRect= new Rect();

    // カラム数、デフォルト=1
    private int mColumnSize=1;


    private final int WC=ViewGroup.LayoutParams.WRAP_CONTENT;

    // セルデータリスト
    private ArrayList<CellData> mCellDataList =new ArrayList<>();




    // -------------------------------------------------------------------
    //
    // 初期化
    //
    // -------------------------------------------------------------------
    public GridMenuView(Context context){
        super(context);
        initView(context);
    }

    public GridMenuView(Context context,AttributeSet attrs){
        super(context,attrs);
        initView(context);
    }

    public GridMenuView(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GridMenuView(Context context,AttributeSet attrs,int defStyleAttr,int defStyleRes){
        super(context,attrs,defStyleAttr,defStyleRes);
        initView(context);
    }


    private void initView(Context context){

    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it show up in the next measure,
     * layout, draw or touch. Set it before setCellDataListener, which only reaches the cells
     * present at that time.
     */
    public void setCellData(ArrayList<CellData> list){
        this.mCellDataList =list;
    }

    /**
     * size must be at least 1, because measure and layout both divide the width by it and
     * onMeasure steps through the list by it.
     */
    public void setColumnSize(int size){
        this.mColumnSize=size;
    }



    // -------------------------------------------------------------------
    //
    // 描画
    //
    // -------------------------------------------------------------------
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        // Cells paint in list order, so a later cell covers an earlier one where their rectangles
        // overlap.
        for (int i=0;i< mCellDataList.size();i++){
            CellData cellData= mCellDataList.get(i);
            cellData.onDraw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed,int left,int top,int right,int bottom){
        super.onLayout(changed,left,top,right,bottom);

        // 仮の領域値の保存
        mRect =new Rect(left, top, right, bottom);


        // column starts equal to mColumnSize, so the very first cell opens row 0 and adds the
        // still-zero cell_height to row_top.
        int column=mColumnSize;
        // 列位置,行位置 (-1から始まる)
        int cell_x,cell_y=-1;
        // セルの幅：スクリーンの幅／列数
        int cell_width=(right-left)/column;
        int cell_height=0;
        int row_top=0;
        int i=0;
        boolean while_flag=true;
        while(while_flag){

            if(!(i<mCellDataList.size())){
                while_flag=false;
                continue;
            }
            CellData cellData= mCellDataList.get(i);

            // 次の行の対応
            if(!(column<mColumnSize)){
                // セルの高さ設定
                row_top+=cell_height;
                // Each row takes its height from its first cell only. With 2 columns and heights
                // 100, 40 and 60, cells 0 and 1 both span 0 to 100 and cell 2 spans 100 to 160, so
                // the 40 is never used.
                cell_height=cellData.getHeight();
                column=0;
                cell_y++;
            }

            // Rectangles start at 0,0 rather than at left and top, so they are in this view's own
            // coordinates, the same space as the MotionEvent x and y tested in onTouchEvent.
            cell_x=(cell_width*column);

            column++;
            // The top is the sum of the heights of the earlier rows. With rows of 100, 50 and 80,
            // the third row (cell_y=2) spans 150 to 230.
            cellData.onLayout(changed,cell_x,row_top,
                    cell_x+cell_width,row_top+cell_height);

            i++;
        }
    }


    // -------------------------------------------------------------------
    //
    // オーバーライドメソット
    //
    // -------------------------------------------------------------------

    // デフォルトのViewの大きさを決定 onLayoutに影響する
    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){

        int heightMode=MeasureSpec.getMode(heightMeasureSpec);
        int height=MeasureSpec.getSize(heightMeasureSpec);

        int widthMode=MeasureSpec.getMode(widthMeasureSpec);
        int width=MeasureSpec.getSize(widthMeasureSpec);

        // 計測開始
        // 各castemViewの幅、高さ測定
        // 幅はスクリーンの取れる幅 ÷ 列数

        // スクリーンの幅
        int measure_width= width/ mColumnSize;



        // Each cell is measured at the same integer quotient that onLayout uses for cell_width,
        // before any height is read.
        for (int i=0;i< mCellDataList.size();i++) {
            final CellData cellData = mCellDataList.get(i);
            cellData.onMeasure(measure_width);
        }

        // 計測高さ
        int measure_height=0;

        // セルの列数毎に高さ計測 たしこむ
        for (int i=0;i< mCellDataList.size();i+= mColumnSize){
            // Stepping by mColumnSize visits only the first cell of each row, which matches the
            // row-height rule in onLayout: 5 cells in 2 columns add the heights of cells 0, 2 and
            // 4.
            final CellData cellData= mCellDataList.get(i);

            measure_height+=cellData.getHeight();
        }


        // 自動sizer マトリクスの高さ x セルの高さ
        // FILL_PARENTの場合＞スクリーンサイズ

        if(height>measure_height){
            // A spec size larger than the summed rows wins, so the view fills a height it was
            // given. A spec size of 0 keeps the summed height.
            measure_height=height;
        }


        setMeasuredDimension(width,measure_height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){

        float x=event.getX();
        float y=event.getY();

        CellData selectCell=null;
        int i=0;
        // The strict comparisons exclude edges, so a touch exactly on a border hits neither
        // neighbour. On a miss the loop runs out with i equal to the size and selectCell left on
        // the last cell, which is why the code below tests i rather than selectCell.
        for (i=0;i< mCellDataList.size();i++) {
            selectCell= mCellDataList.get(i);
            Rect rect=selectCell.getRect();
            if(rect.left<x && x<rect.right){
                if(rect.top<y && y<rect.bottom) {
                	break;
                }
            }
        }

        boolean ret=false;
        Debug.Develop("onTouchEvent action="+ event.getAction()+" i="+i);

        // The cell that got the previous event receives a copy of this one marked ACTION_CANCEL
        // when the touch is now on another cell or on none, as when a finger pressed on cell 0 is
        // dragged onto cell 1.
        if(pressedCell!=null  && (pressedCell!=selectCell || i== mCellDataList.size())){
            // CANCEL
            MotionEvent cancelEvent= MotionEvent.obtain(event);
            cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
            pressedCell.onTouchEvent(cancelEvent);
        }

        if(i== mCellDataList.size()){
            Debug.Develop("onTouchEvent NO action="+ event.getAction()+" i="+i);

            // A miss clears pressedCell, so the next hit starts without a cancel.
            pressedCell=null;

        }
        else{
            Debug.Develop("onTouchEvent HIT action="+ event.getAction()+" i="+i);
            // The cell's answer decides whether the event is consumed. When it returns false, or
            // nothing was hit, View's default touch handling runs instead.
            ret=selectCell.onTouchEvent(event);
            pressedCell=selectCell;
        }

        if(!ret){
            ret=super.onTouchEvent(event);
        }
        return ret;
    }

    /**
     * The last cell an event was forwarded to; null before the first hit and after a miss.
     */
    CellData pressedCell=null;



    /**
     * Reaches only the cells in the current list; cells in a list passed later to setCellData
     * don't get the listener.
     */
    public void setCellDataListener(CellData.CellDataListener listener){
        for (int i=0;i< mCellDataList.size();i++) {
            CellData data=mCellDataList.get(i);
            data.setCellDataListener(listener);
        }
    }

}
