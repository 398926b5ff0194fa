package com.rentadex.android.datenumberpicker;

public final class R {

    public static final class attr {
        public static final int calendarViewStyle = 2130903113;
        public static final int datePickerStyle = 2130903153;
        public static final int flingable = 2130903177;
        public static final int numberPickerDownButtonStyle = 2130903253;
        public static final int numberPickerInputTextStyle = 2130903254;
        public static final int numberPickerStyle = 2130903255;
        public static final int numberPickerUpButtonStyle = 2130903256;
        public static final int selectionDivider = 2130903290;
        public static final int selectionDividerHeight = 2130903291;
        public static final int solidColor = 2130903298;
        public static final int timePickerStyle = 2130903338;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int day_picker_week_view_dayline_holo = 2131165329;
        public static final int np_numberpicker_down_btn_holo_dark = 2131165429;
        public static final int np_numberpicker_down_btn_holo_light = 2131165430;
        public static final int np_numberpicker_down_disabled_focused_holo_dark = 2131165431;
        public static final int np_numberpicker_down_disabled_focused_holo_light = 2131165432;
        public static final int np_numberpicker_down_disabled_holo_dark = 2131165433;
        public static final int np_numberpicker_down_disabled_holo_light = 2131165434;
        public static final int np_numberpicker_down_focused_holo_dark = 2131165435;
        public static final int np_numberpicker_down_focused_holo_light = 2131165436;
        public static final int np_numberpicker_down_longpressed_holo_dark = 2131165437;
        public static final int np_numberpicker_down_longpressed_holo_light = 2131165438;
        public static final int np_numberpicker_down_normal_holo_dark = 2131165439;
        public static final int np_numberpicker_down_normal_holo_light = 2131165440;
        public static final int np_numberpicker_down_pressed_holo_dark = 2131165441;
        public static final int np_numberpicker_down_pressed_holo_light = 2131165442;
        public static final int np_numberpicker_selection_divider = 2131165443;
        public static final int np_numberpicker_up_btn_holo_dark = 2131165444;
        public static final int np_numberpicker_up_btn_holo_light = 2131165445;
        public static final int np_numberpicker_up_disabled_focused_holo_dark = 2131165446;
        public static final int np_numberpicker_up_disabled_focused_holo_light = 2131165447;
        public static final int np_numberpicker_up_disabled_holo_dark = 2131165448;
        public static final int np_numberpicker_up_disabled_holo_light = 2131165449;
        public static final int np_numberpicker_up_focused_holo_dark = 2131165450;
        public static final int np_numberpicker_up_focused_holo_light = 2131165451;
        public static final int np_numberpicker_up_longpressed_holo_dark = 2131165452;
        public static final int np_numberpicker_up_longpressed_holo_light = 2131165453;
        public static final int np_numberpicker_up_normal_holo_dark = 2131165454;
        public static final int np_numberpicker_up_normal_holo_light = 2131165455;
        public static final int np_numberpicker_up_pressed_holo_dark = 2131165456;
        public static final int np_numberpicker_up_pressed_holo_light = 2131165457;

        private drawable() {
        }
    }

    private R() {
    }

    public static final class id {
        public static final int amPm = 2131230806;
        public static final int calendar_view = 2131230826;
        public static final int datePicker = 2131230867;
        public static final int day = 2131230870;
        public static final int day_names = 2131230871;
        public static final int divider = 2131230881;
        public static final int hour = 2131230923;
        public static final int minute = 2131230981;
        public static final int month = 2131230982;
        public static final int month_name = 2131230983;
        public static final int np_decrement = 2131230998;
        public static final int np_increment = 2131230999;
        public static final int np_numberpicker_input = 2131231000;
        public static final int pickers = 2131231010;
        public static final int timePicker = 2131231129;
        public static final int year = 2131231241;

        private id() {
        }
    }

    public static final class integer {
        public static final int np_config_longAnimTime = 2131296266;

        private integer() {
        }
    }

    public static final class layout {
        public static final int calendar_view = 2131361871;
        public static final int date_picker_dialog = 2131361874;
        public static final int date_picker_holo = 2131361875;
        public static final int datetime_picker_dialog = 2131361876;
        public static final int number_picker = 2131361962;
        public static final int time_picker_dialog = 2131362003;
        public static final int time_picker_holo = 2131362004;

        private layout() {
        }
    }

    public static final class string {
        public static final int cancel = 2131624033;
        public static final int date_picker_decrement_day_button = 2131624054;
        public static final int date_picker_decrement_month_button = 2131624055;
        public static final int date_picker_decrement_year_button = 2131624056;
        public static final int date_picker_dialog_title = 2131624057;
        public static final int date_picker_increment_day_button = 2131624058;
        public static final int date_picker_increment_month_button = 2131624059;
        public static final int date_picker_increment_year_button = 2131624060;
        public static final int date_time_set = 2131624061;
        public static final int np_number_picker_decrement_button = 2131624114;
        public static final int np_number_picker_increment_button = 2131624115;
        public static final int np_number_picker_increment_scroll_action = 2131624116;
        public static final int np_number_picker_increment_scroll_mode = 2131624117;
        public static final int time_picker_decrement_hour_button = 2131624130;
        public static final int time_picker_decrement_minute_button = 2131624131;
        public static final int time_picker_decrement_set_am_button = 2131624132;
        public static final int time_picker_dialog_title = 2131624133;
        public static final int time_picker_increment_hour_button = 2131624134;
        public static final int time_picker_increment_minute_button = 2131624135;
        public static final int time_picker_increment_set_pm_button = 2131624136;
        public static final int time_picker_separator = 2131624137;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131689481;
        public static final int NPSampleTheme = 2131689646;
        public static final int NPSampleTheme_Light = 2131689647;
        public static final int NPWidget = 2131689648;
        public static final int NPWidget_EditText = 2131689649;
        public static final int NPWidget_Holo_EditText = 2131689650;
        public static final int NPWidget_Holo_EditText_NumberPickerInputText = 2131689651;
        public static final int NPWidget_Holo_ImageButton = 2131689652;
        public static final int NPWidget_Holo_ImageButton_NumberPickerDownButton = 2131689653;
        public static final int NPWidget_Holo_ImageButton_NumberPickerUpButton = 2131689654;
        public static final int NPWidget_Holo_Light_EditText_NumberPickerInputText = 2131689655;
        public static final int NPWidget_Holo_Light_ImageButton_NumberPickerDownButton = 2131689656;
        public static final int NPWidget_Holo_Light_ImageButton_NumberPickerUpButton = 2131689657;
        public static final int NPWidget_Holo_Light_NumberPicker = 2131689658;
        public static final int NPWidget_Holo_NumberPicker = 2131689659;
        public static final int NPWidget_ImageButton = 2131689660;
        public static final int NPWidget_NumberPicker = 2131689661;
        public static final int SampleTheme = 2131689690;
        public static final int SampleTheme1 = 2131689691;
        public static final int SampleTheme1_Light = 2131689692;
        public static final int TextAppearance_Holo_CalendarViewWeekDayView = 2131689751;
        public static final int TextAppearance_Holo_Light_CalendarViewWeekDayView = 2131689752;
        public static final int TextAppearance_Small_CalendarViewWeekDayView = 2131689753;
        public static final int Theme_Dialog_Alert = 2131689779;
        public static final int Widget = 2131689789;
        public static final int Widget_CalendarView = 2131689864;
        public static final int Widget_DatePicker = 2131689869;
        public static final int Widget_Holo_CalendarView = 2131689872;
        public static final int Widget_Holo_DatePicker = 2131689873;
        public static final int Widget_Holo_Light_CalendarView = 2131689874;
        public static final int Widget_Holo_Light_DatePicker = 2131689875;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CalendarView_android_dateTextAppearance = 12;
        public static final int CalendarView_android_firstDayOfWeek = 0;
        public static final int CalendarView_android_focusedMonthDateColor = 6;
        public static final int CalendarView_android_maxDate = 3;
        public static final int CalendarView_android_minDate = 2;
        public static final int CalendarView_android_selectedDateVerticalBar = 10;
        public static final int CalendarView_android_selectedWeekBackgroundColor = 5;
        public static final int CalendarView_android_showWeekNumber = 1;
        public static final int CalendarView_android_shownWeekCount = 4;
        public static final int CalendarView_android_unfocusedMonthDateColor = 7;
        public static final int CalendarView_android_weekDayTextAppearance = 11;
        public static final int CalendarView_android_weekNumberColor = 8;
        public static final int CalendarView_android_weekSeparatorLineColor = 9;
        public static final int DatePicker_android_calendarViewShown = 6;
        public static final int DatePicker_android_endYear = 2;
        public static final int DatePicker_android_layout = 0;
        public static final int DatePicker_android_maxDate = 4;
        public static final int DatePicker_android_minDate = 3;
        public static final int DatePicker_android_spinnersShown = 5;
        public static final int DatePicker_android_startYear = 1;
        public static final int NumberPicker_android_fadingEdgeLength = 1;
        public static final int NumberPicker_android_maxHeight = 3;
        public static final int NumberPicker_android_maxWidth = 2;
        public static final int NumberPicker_android_minHeight = 5;
        public static final int NumberPicker_android_minWidth = 4;
        public static final int NumberPicker_android_orientation = 0;
        public static final int NumberPicker_flingable = 6;
        public static final int NumberPicker_selectionDivider = 7;
        public static final int NumberPicker_selectionDividerHeight = 8;
        public static final int NumberPicker_solidColor = 9;
        public static final int TextAppearanceCompatStyleable_android_textSize = 0;
        public static final int[] CalendarView = {16843581, 16843582, 16843583, 16843584, 16843585, 16843586, 16843587, 16843588, 16843589, 16843590, 16843591, 16843592, 16843593};
        public static final int[] DatePicker = {16842994, 16843132, 16843133, 16843583, 16843584, 16843595, 16843596};
        public static final int[] NumberPicker = {16842948, 16842976, 16843039, 16843040, 16843071, 16843072, R.attr.flingable, R.attr.selectionDivider, R.attr.selectionDividerHeight, R.attr.solidColor};
        public static final int[] TextAppearanceCompatStyleable = {16842901};

        private styleable() {
        }
    }
}
