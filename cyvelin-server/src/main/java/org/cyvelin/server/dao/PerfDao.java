package org.cyvelin.server.dao;

import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.cyvelin.server.bo.HitURL;
import org.springframework.jdbc.core.ArgumentPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Data access of the collection server, through Spring's JdbcTemplate on the server's DataSource.
 * Table and column names are constants of the callers; every value is a parameter.
 */
public class PerfDao {

	protected static final String[] HIT_COLUMNS = { "PARENT_ID", "VERSION_ID", "HOST_ID", "HIT_DATE",
			"DELAY", "DELAY_TYPE_ID", "CPU_TIME", "CPU_USER_TIME", "BLOCKING_COUNT", "BLOCKING_DELAY",
			"WAIT_COUNT", "WAIT_DELAY", "RESULT_ID", "URL_ID", "CLIENT_HOST_ID", "SESSION_ID", "USER_ID",
			"METHOD", "INPUT_HEADER_SIZE", "INPUT_STREAM_SIZE", "OUTPUT_HEADER_SIZE", "OUTPUT_STREAM_SIZE",
			"QUERY_STRING_SIZE", "RESPONSE_CODE", "IS_NEW_SESSION" };

	protected JdbcTemplate mJdbcTemplate = null;

	public PerfDao(DataSource dataSource) {
		mJdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 * Returns the id of the row of the table whose columns hold the given values, inserting that
	 * row first when there is none. A null value matches a null column.
	 */
	public long getId(String table, String[] columns, Object... values) {
		StringBuilder where = new StringBuilder();
		for (String column : columns) {
			where.append(where.length() == 0 ? "" : " AND ").append(column).append(" IS NOT DISTINCT FROM ?");
		}
		List<Long> ids = mJdbcTemplate.queryForList("SELECT ID FROM " + table + " WHERE " + where + " ORDER BY ID",
				Long.class, values);
		return ids.isEmpty() ? insert(table, columns, values) : ids.get(0);
	}

	/**
	 * Inserts the hit with the ids of the rows it refers to, its parent hit included, and sets
	 * the id it was given.
	 */
	public void saveHitURL(HitURL hit) {
		hit.setId(insert("HIT", HIT_COLUMNS, hit.getParent() == null ? null : hit.getParent().getId(),
				hit.getVersion().getId(), hit.getHost().getId(), hit.getHitDate(), hit.getDelay(),
				hit.getDelayType().getId(), hit.getCpuTime(), hit.getCpuUserTime(), hit.getBlockingCount(),
				hit.getBlockingDelay(), hit.getWaitCount(), hit.getWaitDelay(), hit.getResult().getId(),
				hit.getFeature().getId(), hit.getClientHost().getId(), hit.getSession().getId(),
				hit.getUser().getId(), hit.getMethod(), hit.getInputHeaderSize(), hit.getInputStreamSize(),
				hit.getOutputHeaderSize(), hit.getOutputStreamSize(), hit.getQueryStringSize(),
				hit.getResponseCode(), hit.getIsNewSession()));
	}

	protected long insert(String table, String[] columns, Object... values) {
		String sql = "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES ("
				+ String.join(", ", Collections.nCopies(columns.length, "?")) + ")";
		KeyHolder keyHolder = new GeneratedKeyHolder();
		mJdbcTemplate.update(con -> {
			PreparedStatement ps = con.prepareStatement(sql, new String[] { "ID" });
			new ArgumentPreparedStatementSetter(values).setValues(ps);
			return ps;
		}, keyHolder);
		return keyHolder.getKey().longValue();
	}
}
