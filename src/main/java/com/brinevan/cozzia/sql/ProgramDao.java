/*
 * Wraps an ORMLite DAO for CustomProgram rows and exposes create, look-up, update, count and
 * delete calls. The DAO comes from the shared DbHelper in the constructor. Every method catches
 * SQLException and only prints it, so a failure shows up as a no-op, null, 0 or -1 instead of an
 * exception. resetSqlData and changeLanguage both rewrite rows with the defaults from
 * BleOrderGetUtil.generateDefaultProgram.
 */
package com.brinevan.cozzia.sql;

import android.content.Context;

import com.brinevan.cozzia.bean.CustomProgram;
import com.brinevan.cozzia.utils.BleOrderGetUtil;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * 增删改查
 */

public class ProgramDao {
    private Dao<CustomProgram, Integer> programDetailDao;
    private DbHelper dbHelper;
    private Context context;
    /**
     * Column matched by queryCustomProgram; the raw query in getMaxOrderNum names the same column
     * directly.
     */
    private static final String ORDERNUM = "OrderNum";

    public ProgramDao(Context context) {
        dbHelper = DbHelper.getHelper(context);
        this.context = context;
        try {
            programDetailDao = dbHelper.getDao(CustomProgram.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    //数据库的添加方法
    public void addProgram(CustomProgram customProgram) {
        try {
            programDetailDao.create(customProgram);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //数据库的查询方法
    public CustomProgram queryCustomProgram(int orderNum) {
        CustomProgram customProgram = null;
        try {
            // Several rows may share an order number; only the first one returned is used, and
            // null comes back when none match or the query throws.
            List<CustomProgram> customProgramList = programDetailDao.queryForEq(ORDERNUM, orderNum);
            if (customProgramList != null && customProgramList.size() != 0) {
                customProgram = customProgramList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return customProgram;
    }

    //查询数据库 返回所有自定义程序
    public List<CustomProgram> queryAllCustomProgram() {
        List<CustomProgram> list = null;
        try {
            list = programDetailDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }
    //数据库的更新方法
    public void upDateProgram(CustomProgram customProgram) {
        try {
            programDetailDao.update(customProgram);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    //返回数据库内自定义程序数量
    public int getCount() {
        int count = 0;
        try {
            // countOf returns a long; the cast keeps it exact only below Integer.MAX_VALUE rows.
            count = (int) programDetailDao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    //返回数据库中最大的 OrderNum
    public long getMaxOrderNum() {
        // Stays -1 if the raw query throws.
        long i = -1;
        try {
             i = programDetailDao.queryRawValue("select max(OrderNum) from CustomProgram");
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return i;
    }

    //清除除前五个以外的所有自定义程序
    public void resetSqlData() {
        // Keeps the first five rows in queryForAll order: with eight rows, subList(5, 8) holds the
        // last three, which are deleted in one call.
        List<CustomProgram> list = queryAllCustomProgram();
        if (list.size() > 5) {
            list = list.subList(5, list.size());
            try {
                programDetailDao.delete(list);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Update writes each default only over a row with the same id; a default whose id has no
        // row is not inserted.
        List<CustomProgram> mList = BleOrderGetUtil.generateDefaultProgram();
        for (CustomProgram customProgram : mList) {
            upDateProgram(customProgram);
        }
    }

    //数据库删除功能
    public void deleteProgram(CustomProgram customProgram) {
        try {
            programDetailDao.delete(customProgram);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //语言发生改变之后 重置数据库
    public void changeLanguage() {
        // Same rewrite as the end of resetSqlData, without deleting any row.
        final List<CustomProgram> mDefaultList = BleOrderGetUtil.generateDefaultProgram();
        for (CustomProgram customProgram : mDefaultList) {
            upDateProgram(customProgram);
        }
    }
}
