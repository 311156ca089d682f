package ru.garrimex.guitarsongs.core.entities.enums;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BackgroundTask {
    /**
     * Null is an ordinary constant at ordinal zero, not a Java null reference.
     */
    Null,                           //Не определено
    SyncNews,                       //Синхронизация новостей
    SyncWithServer,                 //Синхронизация с сервером
    PostComplain,                   //Отправка жалобы
    DownloadLang,                   //Скачивание языка
    RemoveLang,                     //Удаление языка
    DeleteAccount,                  //Удаление аккаунта
    RestoreAuthors,
    ImportFromFile,
    ExportToFile,
    BackupDb,
    RestoreDb,
    ClearDb,                        //Очистка БД
    CleanDb,
    DeleteAllFromDb,
    ReceiveSongGuidFromServer,
    SubTaskWithData,
    UploadAccords,                  //Загрузка аккордов
    RebuildFtsTable,
    DropFtsTable;                   //Удаление FTS таблицы

    /**
     * Built from values(), so entry order follows declaration; appending new tasks keeps existing
     * ordinals.
     */
    private static final EnumEntries<BackgroundTask> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
