/*
 * Turns timestamps into display strings and small date values. The relative formatters take
 * seconds since the epoch as decimal text and multiply by 1000. They count calendar days back from
 * today with localDay, then pick a wording: a clock time, a fixed prefix for one day back, a
 * prefix chosen by weekday in makeWeekTime for two to six days back, or a full date beyond that.
 * makeShareDate reads resource strings through the static context, which must be assigned before
 * it is called. The other helpers parse or format fixed patterns in the device's default time
 * zone.
 */
package com.example.cmp.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.example.cmp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期相关的帮助类
 */
public class DateUtil {

    /**
     * Only makeShareDate reads this; if it is left null, that method's same-day branch throws a
     * NullPointerException.
     */
    public static Context context;

    public static String makeDate(long time) {
        // Passes the seconds value on as text, so it takes the same path as makeDate(String).
        return makeDate(time + "");
    }

    public static String makeShareDate(String times) {
        String result;
        if (times == null) {
            result = "";
        } else {
            // Non-numeric text throws NumberFormatException; null gives an empty string instead.
            long time = Long.parseLong(times);
            String t = (1000 * time) + "";

            // Calendar days between the target's date and today, e.g. 1 for yesterday, also across
            // a month or year end.
            int resultDay = (int) (localDay(System.currentTimeMillis()) - localDay(1000 * time));
            SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");

            switch (resultDay) {
                case 0:
                    // Milliseconds elapsed since the moment; e.g. 125000 gives 125000 / 60 / 1000
                    // = 2 minutes, while anything under 60000 gives the just-now string.
                    long cha = System.currentTimeMillis() - 1000 * time;
                    if (cha < 60 * 60 * 1000) {
                        if (cha < 60 * 1000) {
                            result = context.getResources().getString(R.string.just);
                        } else {
                            result = cha / 60 / 1000
                                    + context.getResources().getString(R.string.minute);
                        }
                    } else {
                        // Past an hour on the same day, only the HH:mm clock time is shown.
                        result = format2.format(Long.parseLong(t));
                    }
                    break;
                case 1:
                    result = "\u93c4\u3125\u3049  " + format2.format(Long.parseLong(t));
                    break;
                default:
                    int d1 = getDayInMonthOrWeek(t, false);
                    int d2 = getDayInMonthOrWeek(System.currentTimeMillis() + "",
                            false);
                    // Seven or more days back shows the full date; two to six days back gets a
                    // prefix chosen by comparing the target's weekday d1 with today's d2.
                    if (resultDay > 6) {
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                        result = format1.format(Long.parseLong(t));
                    } else {
                        result = makeWeekTime(d1, d2) + format2.format(Long.parseLong(t));
                    }
                    break;
            }
        }

        return result;
    }

    /**
     * 精确时间
     *
     * @param times 时间戳
     * @return 因为时间戳返回的是秒, 在这里最后返回结果我们要精确到分, 时间一般显示是时分,
     * 在这里必须要将获得的time*1000转化成毫秒, 这样才能获得正确的年日月份信息
     */
    public static String makeDate(String times) {
        String result;
        if (times == null) {
            result = "";
        } else {
            long time = Long.parseLong(times);
            String t = (1000 * time) + "";

            int resultDay = (int) (localDay(System.currentTimeMillis()) - localDay(1000 * time));
            SimpleDateFormat format2 = new SimpleDateFormat("HH:mm");

            switch (resultDay) {
                case 0:
                    // Unlike makeShareDate there is no minutes-ago wording: the same day shows
                    // HH:mm, and no context is needed.
                    result = format2.format(Long.parseLong(t));
                    break;
                case 1:
                    result = "\u93c4\u3125\u3049  " + format2.format(Long.parseLong(t));
                    break;
                default:
                    int d1 = getDayInMonthOrWeek(t, false);
                    int d2 = getDayInMonthOrWeek(System.currentTimeMillis() + "",
                            false);
                    if (resultDay > 6) {
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
                        result = format1.format(Long.parseLong(t));
                    } else {
                        result = makeWeekTime(d1, d2) + format2.format(Long.parseLong(t));
                    }
                    break;
            }
        }

        return result;
    }

    /** Days since the epoch of the local date that the moment falls on. */
    private static long localDay(long millis) {
        // Adding the zone offset before dividing aligns day boundaries with local midnight; e.g.
        // at UTC+8, 18:00 UTC is 02:00 on the next local day, and the added 8 hours carry it into
        // that next day.
        return (millis + TimeZone.getDefault().getOffset(millis)) / (24 * 60 * 60 * 1000L);
    }

    /**
     * d1 and d2 are Date.getDay values, 0 for Sunday to 6 for Saturday. Callers reach this only
     * for two to six days back, so d1 >= d2 means the date wrapped past a Sunday into an earlier
     * week, and the first string of each pair is used; e.g. today Wednesday (3) and a Thursday (4)
     * six days ago. A value outside 0 to 6 gives an empty prefix.
     */
    private static String makeWeekTime(int d1, int d2) {
        String result = "";
        switch (d1) {
            case 0:
                if (d1 >= d2) {
                    result = "\u6d93\u5a42\u61c6\u93c3?  ";
                } else {
                    result = "\u935b\u3126\u68e9  ";
                }
                break;
            case 1:
                if (d1 >= d2) {
                    result = "\u6d93\u5a42\u61c6\u6d93?  ";
                } else {
                    result = "\u935b\u3124\u7af4  ";
                }
                break;
            case 2:
                if (d1 >= d2) {
                    result = "\u6d93\u5a42\u61c6\u6d5c?  ";
                } else {
                    result = "\u935b\u3124\u7c29  ";
                }
                break;
            case 3:
                if (d1 >= d2) {
                    result = "\u6d93\u5a42\u61c6\u6d93?  ";
                } else {
                    result = "\u935b\u3124\u7b01  ";
                }
                break;
            case 4:
                if (d1 >= d2) {
                    result = "\u6d93\u5a42\u61c6\u9365?  ";
                } else {
                    result = "\u935b\u3125\u6d13  ";
                }
                break;
            case 5:
                if (d1 >= d2) {
                    result = "\u6d93\u5a42\u61c6\u6d5c?  ";
                } else {
                    result = "\u935b\u3124\u7c32  ";
                }
                break;
            case 6:
                if (d1 >= d2) {
                    result = "\u6d93\u5a42\u61c6\u934f?  ";
                } else {
                    result = "\u935b\u3125\u53da  ";
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 获取时间戳对应的天数
     *
     * @param times   时间戳
     * @param isMonth 是否按照月份分<br>
     * true, 根据月份来分天, 是这个月的几号<br>
     * false, 根据周来分天, 是这个周的星期几
     * @return 天数
     */
    public static int getDayInMonthOrWeek(String times, boolean isMonth) {
        // Formatting and then parsing back through the same pattern drops the milliseconds and
        // keeps the local fields; the getters then read the day of the month, or the weekday with
        // 0 for Sunday.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Long time = Long.parseLong(times);
        String result = format.format(time);
        Date date = null;
        int day = 0;
        try {

            date = format.parse(result);
            if (isMonth) {
                day = date.getDate();
            } else {
                day = date.getDay();
            }
        } catch (ParseException e) {
            // A parse failure leaves day at 0.
            e.printStackTrace();
        }
        return day;
    }

    public static String makeAroundPeopleTime(String times) {
        String result;
        if (times == null) {
            result = "";
        } else {
            long time = Long.parseLong(times);
            // Both sides are in seconds here, unlike makeDate, which scales its input to
            // milliseconds.
            long currentTime = System.currentTimeMillis() / 1000;
            int oneMinutes = 60;
            int oneHour = 60 * 60;
            long cha = currentTime - time;
            // Up to 60 seconds shows the seconds count, under an hour whole minutes, and beyond
            // that whole hours; e.g. cha = 7300 gives 7300 / 3600 = 2.
            if (cha <= oneMinutes) {
                result = cha + "\u7ec9\u6391\u58a0";
            } else if (cha > oneMinutes && cha < oneHour) {
                result = cha / 60 + "\u9352\u55db\u6313\u9353?";
            } else {
                result = cha / oneHour + "\u704f\u5fd4\u6902\u9353?";
            }
        }

        return result;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getShortDate(String dateStr) {
        // Null, empty or unparsable input returns an empty string; otherwise only the yyyy-MM-dd
        // part of the parsed value is kept.
        String result = "";
        if (dateStr != null && !dateStr.equals("")) {
            Date time = null;
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            try {
                time = format.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
                return result;
            }
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
            result = date.format(time);
        }
        return result;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getSimpDate() {
        Date ss = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date in the default time zone, as yyyy-MM-dd.
        Calendar cal = Calendar.getInstance();
        Date nowdatatime = cal.getTime();
        String time = sdf.format(nowdatatime);
        return time;
    }

    @SuppressLint("SimpleDateFormat")
    public static String makeDateForDir(long time) {
        // Compact yyyyMMdd form with no separators; FileUtil.generateFile uses it to name a
        // sub-folder for each day.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String result = format.format(time);
        return result;
    }
}
