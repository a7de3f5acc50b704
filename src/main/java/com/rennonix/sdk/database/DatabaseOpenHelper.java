/*
 * Opens a writable SQLite database whose file lives in a directory the caller chooses, and keeps
 * it in line with a required schema version. getWritableDatabase caches one connection. When it
 * has to open a new one, it compares the stored user_version with the required version and runs
 * onCreate, onUpgrade or onDowngrade inside one transaction, stores the new version, calls onOpen
 * and then swaps in the new connection. Subclasses supply onCreate and onUpgrade. All of this runs
 * while holding the helper's monitor, and a flag rejects calls back into it from those hooks.
 */
package com.rennonix.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

public abstract class DatabaseOpenHelper
{
    private static final String TAG = "a";
    
    private final Context context;
    
    private final String name;
    
    private final SQLiteDatabase.CursorFactory factory;
    
    /**
     * This path always ends with '/', because the constructor adds one, so getDatabasePath can
     * simply append the file name.
     */
    private final String directory;
    
    private final int version;
    
    // 当前的写SQLiteDatabase.
    private SQLiteDatabase database = null;
    
    /**
     * This flag is set only while a connection is being opened and migrated, to detect a hook
     * calling getWritableDatabase again.
     */
    private boolean isOpening = false;
    
    /**
     * Create a helper object to create, open, and/or manage a database. This
     * method always returns quickly. The database is not actually created or
     * opened until {@link #getWritableDatabase()} is called.<br/>
     * Accepts input param: <code>null</code> to create a database in memory.
     * <code>null</code> 看SQLiteDatabase.openOrCreateDatabase(@Nullable String path, ...)注释.
     * 
     * @param context
     *            应用的上下文
     * @param directory
     *            数据库所在目录
     * @param name
     *            数据库名字
     * @param factory
     *            游标工厂
     * @param version
     *            数据库版本 >= 1
     */
    public DatabaseOpenHelper(Context context, String directory, String name,
            SQLiteDatabase.CursorFactory factory, int version)
    {
        // Version 0 is what SQLite reports for a newly created file and is used to trigger
        // onCreate, so a required version must be at least 1.
        if (version < 1)
        {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        
        this.context = context;
        // A slash is added when missing. For example, "/data/db" becomes "/data/db/", while
        // "/data/db/" is kept as it is.
        this.directory = directory.charAt(directory.length() - 1) == '/' ? directory : directory
                + "/";
        this.name = name;
        this.factory = factory;
        this.version = version;
    }
    
    /**
     * 在数据库被创建的时候,会调用到此函数 需要在此函数中创建表及其初始化数据
     * 
     * @param db
     *            SQLiteDatabase的实例,用来操作和管理数据
     */
    public abstract void onCreate(SQLiteDatabase db);
    
    /**
     * 在更新数据库模式, 此函数中处理数据更新和移植
     * 
     * @param db
     *            SQLiteDatabase实例
     * @param oldVersion
     *            已经存在的版本
     * @param newVersion
     *            新版本
     */
    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    
    /**
     * 降级软件后的回调函数
     * 
     * @param db
     *            SQLiteDatabase实例
     * @param oldVersion
     *            已经存在的版本
     * @param newVersion
     *            新版本
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Throwing here leaves the migration transaction without a success mark, so it rolls back.
        // The new connection is closed and the exception reaches the caller.
        throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to "
                + newVersion);
    }
    
    /**
     * 调用{@link #onCreate(SQLiteDatabase)} 或
     * {@link #onUpgrade(SQLiteDatabase, int, int)}
     * 之后,这里可以进行额外的初始化
     * 
     * @param db
     *            SQLiteDatabase实例
     */
    public void onOpen(SQLiteDatabase db)
    {
    }
    
    /**
     * 创建一个能以写模式操作的数据库
     * 
     * @return 数据库对象 SQLiteDatabase, 如果操作失败抛出异常
     */
    public SQLiteDatabase getWritableDatabase()
    {
        synchronized (this)
        {
            // An open, writable cached connection is returned directly. A closed one is dropped,
            // and an open read-only one falls through to be reopened and replaced.
            if (database != null)
            {
                if (!database.isOpen())
                {
                    database = null;
                }
                else if (!database.isReadOnly())
                {
                    return database;
                }
            }
            
            // The monitor is reentrant, so a hook that calls back on the same thread would get
            // this far; the flag turns that into an exception instead of a nested open.
            if (isOpening)
            {
                throw new IllegalStateException("getWritableDatabase called recursively");
            }
            
            boolean success = false;
            SQLiteDatabase dbNew = null;
            
            try
            {
                isOpening = true;
                
                if (name == null)
                {
                    // A null name gives an in-memory database. It starts at version 0, so onCreate
                    // runs every time a new connection is opened.
                    dbNew = SQLiteDatabase.create(null);
                }
                else
                {
                    String path = getDatabasePath(name).getPath();
                    dbNew = SQLiteDatabase.openOrCreateDatabase(path, factory);
                }
                
                // This is SQLite's user_version and is 0 for a new file. For example, a file at 2
                // with a required version of 3 calls onUpgrade(db, 2, 3), and a file at 4 calls
                // onDowngrade(db, 4, 3).
                int version = dbNew.getVersion();
                if (version != this.version)
                {
                    dbNew.beginTransaction();
                    try
                    {
                        if (version == 0)
                        {
                            onCreate(dbNew);
                        }
                        else
                        {
                            if (version > this.version)
                            {
                                onDowngrade(dbNew, version, this.version);
                            }
                            else
                            {
                                onUpgrade(dbNew, version, this.version);
                            }
                        }
                        // The version is set inside the transaction, so if a hook throws, both the
                        // schema changes and the version number are rolled back and the next call
                        // tries the migration again.
                        dbNew.setVersion(this.version);
                        dbNew.setTransactionSuccessful();
                    }
                    finally
                    {
                        dbNew.endTransaction();
                    }
                }
                
                // onOpen runs only after the version change has been committed.
                onOpen(dbNew);
                success = true;
                
            }
            finally
            {
                isOpening = false;
                
                // Only a fully prepared connection replaces the cached one, and the old handle is
                // closed. On failure the half-opened connection is closed and the previous cached
                // value stays as it was.
                if (success)
                {
                    if (database != null)
                    {
                        try
                        {
                            database.close();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    database = dbNew;
                }
                else
                {
                    if (dbNew != null)
                    {
                        dbNew.close();
                    }
                }
            }
            
            return database;
        }
    }
    
    /**
     * 返回数据库文件.
     * 
     * @param path
     *            the path of the database.
     * @return File.
     */
    public File getDatabasePath(String path)
    {
        // The directory and the name are joined as they are, so "/data/db/" and "app.db" give
        // "/data/db/app.db".
        return new File(directory + path);
    }
}
