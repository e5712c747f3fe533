/*
 * Builds a one-series red line chart of prices from category labels and values by filling a
 * ChartLoader with text parameters and then building it. Labels and values are each joined into
 * one "|"-separated string, and the margins shrink as screen density grows.
 */
package com.jalrarix.sell.chart;

import android.graphics.Color;

import com.java4less.rchart.Chart;
import com.java4less.rchart.ChartLoader;

/**
 * 价格走势图生成
 *
 */
public class ChartFac {
    
    /**
     * Joins every element followed by "|", so {"1月","2月"} becomes "1月|2月|" with a trailing bar; an
     * empty array gives "".
     */
    private static String arrayToString(String[] a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.length; i++) {
            sb.append(a[i]);
            sb.append("|");
        }
        return sb.toString();
    }
    
    /**
     * With density 2.0, the bottom margin set below is 0.16 / 2 = 0.08 and the left margin is
     * 0.085.
     */
    public static Chart getChart (float density, String[] categories, String[] dataset) {

        
        // A fresh loader per call, so settings never carry over between charts.
        ChartLoader cha = new ChartLoader();
        
        // 清除所有先前设置的参数
        cha.clearParams();
        
        // 隐藏图例
        cha.setParameter("LEGEND", "FALSE");
        // Color.BLACK is passed as its decimal int value, unlike the hex strings used for the grid
        // colors.
        cha.setParameter("LEGEND_COLOR", String.valueOf(Color.BLACK));
        // 在X轴上两个刻度之间有多少点
        cha.setParameter("BIG_TICK_INTERVALX", "1");
        // 在Y轴上两个刻度之间有多少点
        cha.setParameter("BIG_TICK_INTERVALY", "1");
        
        // 在X轴方向上设置网格
        cha.setParameter("XAXIS_GRID", "1|0xA0A0A0|NORMAL");
        // 在Y轴方向上设置网格
        cha.setParameter("YAXIS_GRID", "1.0|0xa0a0a0|NORMAL");
        // 在网格之间设置填充色
        cha.setParameter("YAXIS_FILL_GRID", "0xE0E0E0");
        
        // 设置X/Y轴标签的颜色
        cha.setParameter("XAXIS_FONT_COLOR", String.valueOf(Color.BLACK));
        cha.setParameter("YAXIS_FONT_COLOR", String.valueOf(Color.BLACK));
        
        // 设置Y轴刻度间隔
        cha.setParameter("TICK_INTERVALY", "100");
        
        // x轴坐标文本
        cha.setParameter("XAXIS_LABELS", arrayToString(categories));
        // X轴刻度设置在基准处
         cha.setParameter("XAXIS_TICKATBASE","TRUE");
        
        // 线条的标签
        cha.setParameter("SERIE_1", "价格走势");
        // 系列类型为折线
        cha.setParameter("SERIE_TYPE_1", "LINE");
        // 线条的颜色
        cha.setParameter("SERIE_COLOR_1", "RED");
        // 设置线条字体类型、样式、粗细度。
        cha.setParameter("SERIE_FONT_1", "Arial|PLAIN|3");
        
        // 设置底部边距
        cha.setParameter("BOTTOM_MARGIN", String.valueOf(0.16 / density));
        // 设置左边距
        cha.setParameter("LEFT_MARGIN", String.valueOf(0.17 / density));
        // 在图例前面给一点空间
        cha.setParameter("LEGEND_MARGIN", String.valueOf(0.08 / density));
        
        // 设置线条的厚度
        cha.setParameter("SERIE_STYLE_1", "2|RED|LINE");
        // 设置线条上的点
        cha.setParameter("SERIE_POINT_1", "TRUE");
        cha.setParameter("SERIE_POINT_COLOR_1", "RED");
        
        // 创建数据集
        cha.setParameter("SERIE_DATA_1", arrayToString(dataset));
        
        // 创建图表
        Chart c = cha.build(false, false);
        
        return c;
    }
}
