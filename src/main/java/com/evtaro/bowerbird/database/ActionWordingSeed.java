package com.evtaro.bowerbird.database;

/*
 * Seed SQL statements for the display task and action tables.
 */
public final class ActionWordingSeed {

    /* All display tasks. */
    public static final String[] displayTaskInserts = {
        "INSERT OR REPLACE  INTO DisplayTask(taskid,name,type,worth,steps,extra,models,describe,warning,progress,updatetime,status) VALUES(0,'每日签到','daily',50,'1','no extra','all','一日一签，挣钱竟如此轻松。','',0,0,0)",
        "INSERT OR REPLACE  INTO DisplayTask(taskid,name,type,worth,steps,extra,models,describe,warning,progress,updatetime,status) VALUES(5,'笑话大王','daily',30,'1','no extra','all','听小白讲笑话，感觉幽默感爆棚。','',0,0,0)",
        "INSERT OR REPLACE  INTO DisplayTask(taskid,name,type,worth,steps,extra,models,describe,warning,progress,updatetime,status) VALUES(7,'天气先知','daily',50,'1','no extra','all','听小白报天气，出门穿衣更从容。','',0,0,0)",
        "INSERT OR REPLACE  INTO DisplayTask(taskid,name,type,worth,steps,extra,models,describe,warning,progress,updatetime,status) VALUES(10,'手机专家','daily',30,'1','no extra','all','听小白讲常识，手机竟要这样用。','',0,0,0)",
        "INSERT OR REPLACE  INTO DisplayTask(taskid,name,type,worth,steps,extra,models,describe,warning,progress,updatetime,status) VALUES(15,'铁杆球迷','daily',30,'1','no extra','all','陪小白玩球，竟变成了铁杆粉丝。','',0,0,0)",
        "INSERT OR REPLACE  INTO DisplayTask(taskid,name,type,worth,steps,extra,models,describe,warning,progress,updatetime,status) VALUES(20,'长久陪伴','daily',100,'10','no extra','all','陪小白玩10次，心情都变好了。','',0,0,0)",
        "INSERT OR REPLACE  INTO DisplayTask(taskid,name,type,worth,steps,extra,models,describe,warning,progress,updatetime,status) VALUES(1001,'饮食健康','daily',30,'8h','no extra','all','保持电量在20%以上8小时。','电量不足',0,0,0)",
        "INSERT OR REPLACE  INTO DisplayTask(taskid,name,type,worth,steps,extra,models,describe,warning,progress,updatetime,status) VALUES(1002,'精力充沛','daily',30,'8h','no extra','all','保持内存剩余20%以上8小时。','内存不足',0,0,0)",
        "INSERT OR REPLACE  INTO DisplayTask(taskid,name,type,worth,steps,extra,models,describe,warning,progress,updatetime,status) VALUES(1003,'一尘不染','daily',30,'8h','no extra','all','保持空间剩余20%以上8小时。','空间不足',0,0,0)"};

    /* Only the weather display task. */
    public static final String[] weatherDisplayTaskInserts = {
        "INSERT OR REPLACE  INTO DisplayTask(taskid,name,type,worth,steps,extra,models,describe,warning,progress,updatetime,status) VALUES(7,'天气先知','daily',50,'1','no extra','all','听小白报天气，出门穿衣更从容。','',0,0,0)"};

    /* All actions. */
    public static final String[] actionInserts = {
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(0,'走路',0,'walk',10,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(1,'跳跃',0,'jump',8,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(2,'吐槽',0,'speak',9,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(3,'玩耍1',1,'juggling',15,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(4,'玩耍2',1,'juggling2',4,5)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(5,'伸懒腰',2,'stretch',8,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(6,'眨眼',2,'blink',11,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(7,'饥饿',134217727,'hunger',19,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(8,'饿晕',134217727,'very_hunger',27,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(9,'进食',134217727,'charge',19,4)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(10,'吃饱',134217727,'charge_comple',10,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(11,'报问题',134217727,'report',12,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(12,'过热',134217727,'hot',8,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(13,'奖励',134217727,'present',30,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(14,'正常',134217727,'normal',1,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(15,'向右隐藏',134217727,'anchor',14,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(16,'向左隐藏',134217727,'anchor_left',13,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(17,'移动',134217727,'move',3,2147483647)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(21,'移动',134217727,'move_left',3,2147483647)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(19,'虚弱问题',134217727,'report',12,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(20,'脏问题',134217727,'report',12,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(18,'触摸',134217727,'touch',1,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(22,'常态天气',3,'temperature_normal',20,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(23,'高温天气',3,'temperature_hot',13,2)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(24,'雨天',3,'rain',12,3)"};

    /* Only the weather actions. */
    public static final String[] weatherActionInserts = {
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(22,'常态天气',3,'temperature_normal',20,1)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(23,'高温天气',3,'temperature_hot',13,2)",
        "INSERT OR REPLACE  INTO Action(id,name,actionsetid,animname,animframe,repeat) VALUES(24,'雨天',3,'rain',12,3)"};

    /* The pet's speech lines per action; type 0 is a plain line. */
    public static final String[] actionWordingSql = {
        "INSERT OR REPLACE  INTO ActionWording(id,block,actionid,type) VALUES(1,'主人，别光顾着玩手机，起来活动活动吧！',2,0)",
        "INSERT OR REPLACE  INTO ActionWording(id,block,actionid,type) VALUES(2,'今天也要元气满满哦！',2,0)",
        "INSERT OR REPLACE  INTO ActionWording(id,block,actionid,type) VALUES(3,'啊～伸个懒腰，精神多了。',5,0)",
        "INSERT OR REPLACE  INTO ActionWording(id,block,actionid,type) VALUES(4,'我在看着你哦～',6,0)"};

    /* The weather actions' lines; type is the weather code (100 + index in WeatherCodes). */
    public static final String[] weatherActionWordingSql = {
        "INSERT OR REPLACE  INTO ActionWording(id,block,actionid,type) VALUES(101,'今天天气晴朗，适合出门走走。',22,100)",
        "INSERT OR REPLACE  INTO ActionWording(id,block,actionid,type) VALUES(102,'今天多云，温度刚刚好。',22,101)",
        "INSERT OR REPLACE  INTO ActionWording(id,block,actionid,type) VALUES(103,'今天阴天，记得带件外套。',22,102)",
        "INSERT OR REPLACE  INTO ActionWording(id,block,actionid,type) VALUES(104,'今天很热，注意防暑多喝水！',23,100)",
        "INSERT OR REPLACE  INTO ActionWording(id,block,actionid,type) VALUES(105,'今天有雨，出门记得带伞。',24,103)",
        "INSERT OR REPLACE  INTO ActionWording(id,block,actionid,type) VALUES(106,'外面下小雨了，带把伞吧。',24,109)"};

}
