INSERT INTO t_city (id, name, code) VALUES ('110100', '北京市', '110000');
INSERT INTO t_city (id, name, code) VALUES ('310100', '上海市', '310000');
INSERT INTO t_city (id, name, code) VALUES ('330100', '杭州市', '330000');
INSERT INTO t_city (id, name, code) VALUES ('330200', '宁波市', '330000');
INSERT INTO t_city (id, name, code) VALUES ('440100', '广州市', '440000');
INSERT INTO t_city (id, name, code) VALUES ('440300', '深圳市', '440000');
