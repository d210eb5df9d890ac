-- The host's tables and functions for the database calls' tests (UtilDB), on PostgreSQL.
-- The functions that Oracle call blocks reach through the Oracle stand-in give the Oracle
-- function's result and then its out values as OUT parameters, in that order.
DROP TABLE IF EXISTS vl_item;
CREATE TABLE vl_item (code varchar(10) PRIMARY KEY, name varchar(40), price integer);
INSERT INTO vl_item VALUES ('Q1', 'Apple', 3), ('Q2', 'Apricot', NULL), ('P1', 'Peach', 5), ('X1', 'Xigua', 1);

CREATE OR REPLACE FUNCTION vl_item_clean() RETURNS void AS $$
	DELETE FROM vl_item WHERE code LIKE 'X%';
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION vl_item_count(p_code varchar, OUT n integer) AS $$
	SELECT count(*)::integer FROM vl_item WHERE code LIKE p_code || '%';
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION vl_item_check(OUT ret varchar, OUT msg varchar) AS $$
	SELECT '0'::varchar, 'OK'::varchar;
$$ LANGUAGE sql;

CREATE OR REPLACE FUNCTION vl_item_save(p_action varchar, p_code varchar, p_name varchar, OUT ret varchar, OUT msg varchar) AS $$
BEGIN
	IF p_action = 'ADD' THEN
		INSERT INTO vl_item (code, name) VALUES (p_code, p_name);
	ELSIF p_action = 'MOD' THEN
		UPDATE vl_item SET name = p_name WHERE code = p_code;
	ELSE
		DELETE FROM vl_item WHERE code = p_code;
	END IF;
	IF FOUND THEN
		ret := '0'; msg := 'OK';
	ELSE
		ret := '-1'; msg := 'No such item.';
	END IF;
END $$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION vl_item_price(p_action varchar, p_code varchar, p_price varchar, OUT cur refcursor, OUT ret integer, OUT msg varchar) AS $$
BEGIN
	IF p_action <> 'MOD' THEN
		RAISE EXCEPTION 'Unknown action %', p_action;
	END IF;
	UPDATE vl_item SET price = p_price::integer WHERE code = p_code;
	ret := 0; msg := 'OK';
	OPEN cur FOR SELECT code, name, price FROM vl_item WHERE code = p_code;
END $$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION vl_item_find(p_name varchar) RETURNS refcursor AS $$
DECLARE
	cur refcursor;
BEGIN
	OPEN cur FOR SELECT code, name, price FROM vl_item WHERE name LIKE p_name || '%' ORDER BY code;
	RETURN cur;
END $$ LANGUAGE plpgsql;
