/*
 * Wraps one xUtils DbUtils database named "wendaoDB", whose version is the app's version code. It
 * offers save, update, delete, query and table-drop helpers. Every operation is synchronized on
 * the single shared instance. Each one turns a thrown exception into a false or null result
 * instead of rethrowing, so callers must check the return value. Some query methods and drop
 * swallow errors without logging.
 */
package com.dalravik.windrun.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 类 描 述:数据库帮助
 **/
public class DbHelper implements DbUtils.DbUpgradeListener {
	
	private int version;
	/**
	 * The client is public, so code can bypass the synchronized wrappers by using it directly.
	 */
	public DbUtils mDBClient;
	private final String dbname = "wendaoDB";
	private static DbHelper dbHelper;

	private DbHelper(Context context) {
		// The schema version follows the app version code, so a new app version reports a version
		// change through onUpgrade below.
		version = AppUtils.getVersionCode(context);
		mDBClient = DbUtils.create(context, dbname, version, DbHelper.this);
		mDBClient.configAllowTransaction(true);
		mDBClient.configDebug(false);
	}

	/**
	 * The first caller's context creates the instance; contexts passed on later calls are ignored.
	 */
	public static DbHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new DbHelper(context);
		}
		return dbHelper;
	}

	/**
	 * Does nothing when the version changes.
	 */
	@Override
	public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
	}

	/**
	 * 类 描 述:存储方法
	 *
	 */
	public synchronized boolean save(Object entity) {
		// Returns true only if the save completed without a DbException.
		boolean save =false;
		try {
			mDBClient.save(entity);
			save = true;
		} catch (DbException e) {
			if (e!=null) {
				e.printStackTrace();
			}
			save = false;
		}
		return save;
	}


	public synchronized boolean saveAll(List<?> entity) {
		boolean save =false;
		try {
			mDBClient.saveAll(entity);
			save = true;
		} catch (DbException e) {
			if (e!=null) {
				e.printStackTrace();
			}
			save = false;
		}
		return save;
	}
	
	
	/**
	 * 更新或者保存
	 * @param obj
	 * @param columnName
	 * @param value
	 * @return
	 */
	public synchronized boolean saveOrUpdate(Object obj,String columnName,Object value) {
		// Looks for the first row where the column equals value. If one exists, every matching row
		// is updated from obj; otherwise obj is inserted. The nested call is synchronized on the
		// same instance, so the lookup and the write happen under one lock.
		if (searchOneByCriteria(obj.getClass(), columnName, value)!=null) {
			try {
				mDBClient.update(obj, WhereBuilder.b(columnName, "=", value));
				return true;
			} catch (DbException e) {
				e.printStackTrace();
				return false;
			}
		}else {
			return save(obj);
		}
	}
	
	/**
	 * Catches any Exception, not just DbException, and reports it as false.
	 */
	public synchronized boolean deleteAll(Class<?> entity) {
		boolean success = false;
		try {
			mDBClient.deleteAll(entity);
			success = true;
		} catch (Exception e) {
			if (e!=null) {
				e.printStackTrace();
			}
			success = false;
		}
		return success;
	}

	/**
	 * 删除
	 *
	 * @param entity
	 * @return
	 */
	public synchronized boolean delete(Object entity) {
		boolean success = false;
		try {
			mDBClient.delete(entity);
			success = true;
		} catch (Exception e) {
			if (e!=null) {
				e.printStackTrace();
			}
			success = false;
		}
		return success;
	}

	/**
	 * Deletes every row whose column equals the given string value.
	 */
	public synchronized boolean deleteCriteria(Class<?> entity,String colun,String value) {
		boolean success = false;
		try {
			mDBClient.delete(entity,WhereBuilder.b(colun, "=",value));
			success = true;
		} catch (Exception e) {
			if (e!=null) {
				e.printStackTrace();
			}
			success = false;
		}
		return success;
	}

	public synchronized boolean saveOrUpdate(Object entity) {
		boolean success = false;
		try {
			mDBClient.saveOrUpdate(entity);
			success = true;
		} catch (Exception e) {
			if (e!=null) {
				e.printStackTrace();
			}
			success = false;
		}
		return success;
	}
	
	public synchronized boolean saveOrUpdateAll(List<?> entities) {
		boolean success = false;
		try {
			mDBClient.saveOrUpdateAll(entities);
			success = true;
		} catch (Exception e) {
			if (e!=null) {
				e.printStackTrace();
			}
			success = false;
		}
		return success;
	}

	public synchronized boolean update(Object entity,String... updateColumnNames) {
		boolean success = false;
		try {
			mDBClient.update(entity,updateColumnNames);
			success = true;
		} catch (Exception e) {
			if (e!=null) {
				e.printStackTrace();
			}
			success = false;
		}
		return success;
	}

	/**
	 * 搜索一个数据
	 *
	 * @param id
	 *            主键id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> Object searchOne(final Class<T> entityClass, final int id) {
		Object result = null;
		try {
			// Returns null both when no row has that id and when the query fails, so callers
			// cannot tell the two apart.
			result = (T) mDBClient.findFirst(Selector.from(entityClass).where(WhereBuilder.b("id", "=", id)));
		} catch (Exception e) {
			if (e!=null) {
				e.printStackTrace();
			}
			result = null;
		}
		return result;
	}

	/**
	 * 按某个列的值搜索一个数据
	 *
	 * @param columnName 列名
	 * @param value 列的值
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> Object searchOneByCriteria(final Class<T> entityClass, final String columnName, final Object value) {
		Object result = null;
		try {
			// Same null-on-miss or error behaviour as searchOne, but matches on any column.
			result = (T) mDBClient.findFirst(Selector.from(entityClass).where(WhereBuilder.b(columnName, "=", value)));
		} catch (Exception e) {
			if (e!=null) {
				e.printStackTrace();
			}
			result = null;
		}
		return result;
	}
	/**
	 * 查询全部数据
	 *
	 * @param entity
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> search(Class<T> entity) {
		List<T>  result = null;
		try {
			// Returns null on error. Callers such as AdvertisementHelper check for null before
			// using the list.
			result =(List<T>) mDBClient.findAll(Selector.from(entity));
		} catch (Exception e) {
			if (e!=null) {
				e.printStackTrace();
			}
			result = null;
		}
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> searchDesc(Class<T> entityClass) {
		List<T>  result = null;
		try {
			// Sorts by id in descending order. Any error is swallowed without logging and gives
			// null.
			result =(List<T>) mDBClient.findAll(Selector.from(entityClass).orderBy("id",true));
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 查询某个列等于value的全部数据
	 *
	 * @param entityClass
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> searchCriteria(Class<T> entityClass, String column,Object value) {
		List<T> result = null;
		try {
			result =(List<T>) mDBClient.findAll(Selector.from(entityClass).where(WhereBuilder.b(column, "=",value)));
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 通过自己构建的whereBuilder 查询数据
	 *
	 * @param entityClass
	 * @param whereBuilder 自己构建的where语句，eg, whereBuider = WhereBuilder.b("state", "=", type).and("success", "=", success);
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> searchByWhereBuilder(Class<T> entityClass, WhereBuilder whereBuilder) {
		List<T> result = null;
		try {
			result =(List<T>) mDBClient.findAll(Selector.from(entityClass).where(whereBuilder));
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * 通过where column op value 为条件
	 * @param entityClass
	 * @param column
	 * @param op
	 * @param value
	 * @return List<T>
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> searchWhere(Class<T> entityClass, String column,String op,Object value) {
		List<T> result = null;
		try {
			// The operator string is passed straight to the selector, for example ">" or "<".
			result =(List<T>) mDBClient.findAll(Selector.from(entityClass).where(column,op,value));
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * 根据实体类 类型删除表
	 *
	 * @param entityClass
	 * @return
	 */
	public synchronized <T> boolean drop(Class<T> entityClass) {
		// Drops the whole table for the entity class. Failure is silent apart from the false
		// result, which AdvertisementHelper ignores before it saves.
		boolean success = false;
		try {
			mDBClient.dropTable(entityClass);
			success = true;
		} catch (Exception e) {
		}
		return success;
	}
}
